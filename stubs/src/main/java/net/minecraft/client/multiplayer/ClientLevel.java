// Stand-in for Minecraft's ClientLevel (not the real one): the client's view of the server level: the very same blocks, block entities and entities.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private final ChunkSource chunks = new ChunkSource(this) { };
    public ClientLevel(Level shared) { super(shared, null); }
    public Iterable<Entity> m_104735_() { return entities(); }
    public Entity m_6815_(int id) { return entity(e -> e.m_19879_() == id); }
    /** sendBlockUpdated: nothing to redraw, nothing is drawn from blocks. */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) { }
    public ChunkSource m_7726_() { return chunks; }
}
