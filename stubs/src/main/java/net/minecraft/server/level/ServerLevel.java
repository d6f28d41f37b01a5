// Stand-in for Minecraft's ServerLevel (not the real one): the server side of the one level; particles sent are recorded, saved data stays in memory.
package net.minecraft.server.level;

import java.util.*;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import standin.Game;

public class ServerLevel extends Level {
    private final DimensionDataStorage storage = new DimensionDataStorage(); private final ServerChunkCache chunks = new ServerChunkCache(this);
    public ServerLevel(MinecraftServer server) { super(null, server); }
    /** sendParticles: recorded once per call; returns the number of players it reached. */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        Game.particles.add(String.format(Locale.ROOT, "%s@%.2f,%.2f,%.2f", particle, x, y, z));
        return Game.player != null ? 1 : 0;
    }
    public Entity m_8791_(UUID id) { return entity(e -> e.m_20148_().equals(id)); }
    public Iterable<Entity> m_8583_() { return entities(); }
    public DimensionDataStorage m_8895_() { return storage; }
    public ServerChunkCache m_7726_() { return chunks; }
    public Entity m_6815_(int id) { return entity(e -> e.m_19879_() == id); }
    /** sendBlockUpdated: the client level shares the same blocks and block entities, so there is nothing to send. */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) { }
}
