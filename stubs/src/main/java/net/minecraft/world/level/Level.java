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
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.core.particles.ParticleOptions;
import standin.Game;

public abstract class Level implements BlockGetter {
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
    public Entity m_6815_(int id) { return entity(e -> e.m_19879_() == id); }
    public long m_46467_() { return c.gameTime; }
    /** isDay: the sun is above the horizon (or just below it: twilight counts as day). */
    public boolean m_46461_() { return Math.cos(m_46942_(1) * 2 * Math.PI) > -0.1; }
    /** getTimeOfDay: 0 at noon, 0.5 at midnight; day time 0 is sunrise. */
    public float m_46942_(float partialTick) { double f = c.dayTime / 24000d - 0.25; return (float) (f - Math.floor(f)); }
    public ResourceKey<Level> m_46472_() { return OVERWORLD; }
    public boolean m_46739_(BlockPos pos) { return pos.m_123342_() >= m_141937_() && pos.m_123342_() < m_151558_() && Math.abs(pos.m_123341_()) < 30000000 && Math.abs(pos.m_123343_()) < 30000000; }
    public LevelChunk m_46745_(BlockPos pos) { return m_7726_().m_7131_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }
    /** sendBlockUpdated: client and server levels share blocks and block entities, so there is nothing to send or redraw. */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) { }
    public ChunkSource m_7726_() { return new ChunkSource(this); }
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
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : m_6249_(null, box, e -> type.isInstance(e) && filter.test(type.cast(e)))) out.add(type.cast(e));
        return out;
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
    /** The overworld's build height, y -64 up to 320; everything is loaded. */
    public int m_141937_() { return -64; }
    public int m_151558_() { return 320; }
    public boolean m_46805_(BlockPos pos) { return true; }
    public boolean m_46832_(BlockPos from, BlockPos to) { return true; }
    public boolean m_46859_(BlockPos pos) { return m_8055_(pos).m_60795_(); }
    /** getHeight: the y above the top block that blocks motion (has a collision shape or holds fluid). */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        for (int y = m_151558_() - 1; y >= m_141937_(); y--) {
            BlockPos pos = new BlockPos(x, y, z);
            if (!m_8055_(pos).m_60812_(this, pos).m_83281_() || !m_6425_(pos).m_76178_()) return y + 1;
        }
        return m_141937_();
    }
    /** hasNeighborSignal, plain redstone: a neighbour is a signal source. */
    public boolean m_276867_(BlockPos pos) {
        for (Direction d : Direction.values()) { BlockState s = m_8055_(pos.m_121945_(d)); if (s.getBlock().isSignalSource(s)) return true; }
        return false;
    }
    /** noCollision: no block's collision shape overlaps the box (touching faces do not count); no entity is collidable. */
    public boolean m_45756_(Entity entity, AABB box) { return !m_186434_(entity, box).iterator().hasNext(); }
    /** getBlockCollisions: the collision shapes (moved to their block) that overlap the box. */
    public Iterable<VoxelShape> m_186434_(Entity entity, AABB box) {
        List<VoxelShape> out = new ArrayList<>(); double e = 1e-7;
        for (int x = (int) Math.floor(box.f_82288_ - 1); x <= (int) Math.floor(box.f_82291_); x++)
            for (int y = (int) Math.floor(box.f_82289_ - 1); y <= (int) Math.floor(box.f_82292_); y++)
                for (int z = (int) Math.floor(box.f_82290_ - 1); z <= (int) Math.floor(box.f_82293_); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    for (AABB b : m_8055_(pos).m_60812_(this, pos).m_83299_()) {
                        AABB w = b.m_82386_(x, y, z);
                        if (w.f_82288_ < box.f_82291_ - e && w.f_82291_ > box.f_82288_ + e && w.f_82289_ < box.f_82292_ - e && w.f_82292_ > box.f_82289_ + e
                            && w.f_82290_ < box.f_82293_ - e && w.f_82293_ > box.f_82290_ + e) out.add(Shapes.m_83048_(w.f_82288_, w.f_82289_, w.f_82290_, w.f_82291_, w.f_82292_, w.f_82293_));
                    }
                }
        return out;
    }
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
