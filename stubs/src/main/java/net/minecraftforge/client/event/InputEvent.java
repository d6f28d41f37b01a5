// Stand-in for Forge's InputEvent (not the real one): only InteractionKeyMappingTriggered (button 0 attack, 1 use, 2 pick block).
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.eventbus.api.Event;

public abstract class InputEvent extends Event {
public static class InteractionKeyMappingTriggered extends InputEvent {
        private final int button;
        private final KeyMapping key;
        private final InteractionHand hand;
        private boolean swing = true;
        public InteractionKeyMappingTriggered(int button, KeyMapping key, InteractionHand hand) { this.button = button; this.key = key; this.hand = hand; }
        public void setSwingHand(boolean swing) { this.swing = swing; }
}
}
