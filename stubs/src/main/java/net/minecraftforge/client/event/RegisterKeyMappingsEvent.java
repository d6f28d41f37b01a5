// Stand-in for Forge's RegisterKeyMappingsEvent (not the real one): register adds to Game.keys.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;
import net.minecraft.client.KeyMapping;
import standin.Game;

public class RegisterKeyMappingsEvent extends Event {
    public void register(KeyMapping key) { Game.keys.add(key); }
}
