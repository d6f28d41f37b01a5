// Stand-in for Minecraft's ClientLevel (not the real one): the client's view of the server level: the very same blocks, block entities and entities.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(Level shared) { super(shared, null); }
    public Iterable<Entity> m_104735_() { return entities(); }
}
