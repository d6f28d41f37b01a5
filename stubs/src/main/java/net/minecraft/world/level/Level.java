// Stand-in for Minecraft's Level (not the real one): blocks, block entities and entities kept in memory; a flat stone floor (y -4..-1, x/z within 256), air above, everything loaded. A client level shares its server level's contents.
package net.minecraft.world.level;

import java.util.*;
import java.util.function.*;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.core.particles.ParticleOptions;
import standin.Game;

public abstract class Level implements LevelAccessor, SignalGetter {
    private static final ResourceKey<Level> OVERWORLD = ResourceKey.m_135785_(Registries.DIMENSION, new ResourceLocation("minecraft", "overworld"));
    /** What a server level and the client level looking at it share. */
    private static final class Contents {
        final Map<Long, BlockState> blocks = new HashMap<>(); final Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
        final List<Entity> entities = new ArrayList<>(); final WorldBorder border = new WorldBorder(); final DamageSources damage = new DamageSources();
        long gameTime, dayTime;
    }
    private final Contents c; private final MinecraftServer server;
    public boolean f_46443_;
    /** A server level (server given, new contents) or a client level (no server, the shared level's contents). */
    protected Level(Level shared, MinecraftServer server) { c = shared == null ? new Contents() : shared.c; this.server = server; f_46443_ = server == null; }
    public abstract Entity m_6815_(int id);
    public long m_46467_() { return c.gameTime; }
    /** isDay: the sun is above the horizon (or just below it: twilight counts as day). */
    public boolean m_46461_() { return Math.cos(m_46942_(1) * 2 * Math.PI) > -0.1; }
    /** getTimeOfDay: 0 at noon, 0.5 at midnight; day time 0 is sunrise. */
    public float m_46942_(float partialTick) { double f = c.dayTime / 24000d - 0.25; return (float) (f - Math.floor(f)); }
    public ResourceKey<Level> m_46472_() { return OVERWORLD; }
    public boolean m_46739_(BlockPos pos) { return pos.m_123342_() >= m_141937_() && pos.m_123342_() < m_151558_() && Math.abs(pos.m_123341_()) < 30000000 && Math.abs(pos.m_123343_()) < 30000000; }
    public LevelChunk m_46745_(BlockPos pos) { return m_7726_().m_7131_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }
    public abstract void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags);
    public abstract ChunkSource m_7726_();
    public DamageSources m_269111_() { return c.damage; }
    public BlockEntity m_7702_(BlockPos pos) { return c.blockEntities.get(pos.m_121878_()); }
    private static BlockState floor(BlockPos pos) {
        int y = pos.m_123342_();
        return (y >= -4 && y <= -1 && Math.abs(pos.m_123341_()) <= 256 && Math.abs(pos.m_123343_()) <= 256 ? Blocks.STONE : Blocks.f_50016_).m_49966_();
    }
    public BlockState m_8055_(BlockPos pos) { BlockState s = c.blocks.get(pos.m_121878_()); return s != null ? s : floor(pos); }
    public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60713_(Blocks.f_49990_) ? FluidState.WATER : FluidState.EMPTY; }
    /** setBlock: stores the state, replaces the block entity when the block changes (the new one from EntityBlock.m_142194_), and with flag 1 tells the six neighbours. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (!m_46739_(pos)) return false;
        BlockState old = m_8055_(pos);
        if (old.equals(state)) return false;
        long key = pos.m_121878_();
        if (state.equals(floor(pos))) c.blocks.remove(key); else c.blocks.put(key, state);
        BlockEntity be = c.blockEntities.get(key);
        if (be != null && old.getBlock() != state.getBlock()) { be.setRemoved(); c.blockEntities.remove(key); be = null; }
        if (be != null) be.setBlockState(state);
        else if (state.getBlock() instanceof EntityBlock eb && (be = eb.m_142194_(pos.m_7949_(), state)) != null) { be.setLevel(this); c.blockEntities.put(key, be); }
        if ((flags & 2) != 0) m_7260_(pos, old, state, flags);
        if ((flags & 1) != 0) for (Direction d : Direction.values()) {
            BlockPos n = pos.m_121945_(d); BlockState ns = m_8055_(n);
            ns.getBlock().m_6861_(ns, this, n, old.getBlock(), pos, false);
        }
        return true;
    }
    /** addFreshEntity: a server level takes the entity (unless one with its UUID is here) and tells it. */
    public boolean m_7967_(Entity entity) {
        if (f_46443_ || entity.m_213877_() || c.entities.stream().anyMatch(e -> e == entity || !e.m_213877_() && e.m_20148_().equals(entity.m_20148_()))) return false;
        c.entities.add(entity); entity.onAddedToWorld(); return true;
    }
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities()) if (e != except && e.m_20191_().m_82381_(box) && filter.test(e)) out.add(e);
        return out;
    }
    /** playSound: a server level sends it to the client (all players but the given one), whose SoundManager plays it; without a client it is only recorded. */
    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        if (!f_46443_ && mc != null && player != Game.player) { mc.m_91106_().m_120367_(new net.minecraft.client.resources.sounds.SimpleSoundInstance(sound.m_11660_(), source, volume, pitch, net.minecraft.util.RandomSource.m_216327_(), false, 0, net.minecraft.client.resources.sounds.SoundInstance.Attenuation.LINEAR, pos.m_123341_() + .5, pos.m_123342_() + .5, pos.m_123343_() + .5, false)); return; }
        Game.sounds.add(String.format(Locale.ROOT, "%s@%d,%d,%d", sound, pos.m_123341_(), pos.m_123342_(), pos.m_123343_()));
    }
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        Game.particles.add(String.format(Locale.ROOT, "%s@%.2f,%.2f,%.2f", particle, x, y, z));
    }
    public WorldBorder m_6857_() { return c.border; }
    public MinecraftServer m_7654_() { return server; }
    /** The entities in the level that are not removed, as a copy. */
    public List<Entity> entities() { List<Entity> out = new ArrayList<>(); for (Entity e : c.entities) if (!e.m_213877_()) out.add(e); return out; }
    public Collection<BlockEntity> blockEntities() { return List.copyOf(c.blockEntities.values()); }
    protected Entity entity(Predicate<Entity> match) { for (Entity e : c.entities) if (!e.m_213877_() && match.test(e)) return e; return null; }
    /** One level tick: entities tick, removed ones leave, block entity tickers run, time passes. */
    public void tick() {
        for (Entity e : List.copyOf(c.entities)) if (!e.m_213877_()) e.m_8119_();
        c.entities.removeIf(Entity::m_213877_);
        for (BlockEntity be : blockEntities()) {
            BlockState s = be.m_58900_();
            if (!be.m_58901_() && s.getBlock() instanceof EntityBlock eb) tickBlockEntity(eb, be, s);
        }
        c.gameTime++; c.dayTime++;
    }
    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(EntityBlock block, T be, BlockState s) {
        var ticker = block.m_142354_(this, s, (net.minecraft.world.level.block.entity.BlockEntityType<T>) be.getType());
        if (ticker != null) ticker.m_155252_(this, be.m_58899_(), s, be);
    }
}
