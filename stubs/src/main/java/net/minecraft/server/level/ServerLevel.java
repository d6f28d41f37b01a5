// Stand-in for Minecraft's ServerLevel (not the real one): the server side of the one level; particles sent are recorded, saved data stays in memory.
package net.minecraft.server.level;

import java.util.*;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;

public class ServerLevel extends Level {
    private final DimensionDataStorage storage = new DimensionDataStorage();
    public ServerLevel(MinecraftServer server) { super(null, server); }
    /** sendParticles: recorded once per call, as addParticle does; returns the players it reached (the one player). */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { m_7106_(particle, x, y, z, dx, dy, dz); return 1; }
    public Entity m_8791_(UUID id) { return entity(e -> e.m_20148_().equals(id)); }
    public Iterable<Entity> m_8583_() { return entities(); }
    public DimensionDataStorage m_8895_() { return storage; }
}
