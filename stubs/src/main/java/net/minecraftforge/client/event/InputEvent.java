// Stand-in for Forge's InputEvent (not the real one): only InteractionKeyMappingTriggered, cancelable; what it names is not kept (nothing reads it) and the swing flag is ignored.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.eventbus.api.Event;

public abstract class InputEvent extends Event {
public static class InteractionKeyMappingTriggered extends InputEvent {
        public InteractionKeyMappingTriggered(int button, KeyMapping key, InteractionHand hand) { }
        public void setSwingHand(boolean swing) { }
}
}
