// Stand-in for Forge's SubscribeEvent (not the real one): marks listener methods; no priority or receiveCanceled.
package net.minecraftforge.eventbus.api;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME) public @interface SubscribeEvent {
}
