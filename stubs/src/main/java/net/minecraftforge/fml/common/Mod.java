// Stand-in for Forge's Mod annotation (not the real one): the mod id and EventBusSubscriber, read by standin.Boot.
package net.minecraftforge.fml.common;

import net.minecraftforge.api.distmarker.Dist;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME) public @interface Mod {
    String value();
@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME) public @interface EventBusSubscriber {
        String modid() default "";
        Mod.EventBusSubscriber.Bus bus() default Mod.EventBusSubscriber.Bus.FORGE;
        Dist[] value() default { Dist.CLIENT, Dist.DEDICATED_SERVER };
    public enum Bus {
            FORGE, MOD;
    }
}
}
