// Stand-in for Minecraft's Entity (not the real one): id, UUID, position, rotation, motion, box from its dimensions, synched data, collision-checked movement with step-up, water check, NBT save/load; no passengers, fire, portals or networking.
package net.minecraft.world.entity;

import java.util.*;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.phys.AABB;
import net.minecraft.util.RandomSource;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;

public abstract class Entity {
    private static int nextId;
    private final EntityType<?> type;
    private final Level level;
    private final int id = ++nextId;
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = new Vec3(0, 0, 0), motion = new Vec3(0, 0, 0);
    private AABB bb;
    private float yRot, xRot, eyeHeight, maxUpStep;
    private EntityDimensions dimensions;
    private boolean onGround, noGravity, shiftKeyDown;
    int air = 300;
    private Entity.RemovalReason removalReason;
    private CompoundTag persistentData;
    public Entity(EntityType<?> type, Level level) {
        this.type = type; this.level = level; dimensions = type.dimensions;
        f_19796_ = RandomSource.m_216327_();
        f_19804_ = new SynchedEntityData(this);
        m_8097_();
        m_6034_(0, 0, 0);
        eyeHeight = m_6431_(Pose.STANDING, dimensions);
    }
    protected SynchedEntityData f_19804_;
    public float f_19789_;
    public double f_19790_;
    public double f_19791_;
    public double f_19792_;
    protected RandomSource f_19796_;
    public int f_19797_;
    public int f_19802_;
    public float f_19859_;
    public float f_19860_;
    public boolean f_19862_;
    public boolean f_19863_;
    /**
     * Here level() hands back standin.Game.view instead of the entity's own level whenever a view
     * is set and this entity's level is standin.Game.level; Minecraft's level() just returns the
     * stored level.
     */
    public Level m_9236_() { return standin.Game.view != null && level == standin.Game.level ? standin.Game.view : level; }
    public final Vec3 m_20182_() { return position; }
    public BlockPos m_20183_() { return BlockPos.m_274561_(position.f_82479_, position.f_82480_, position.f_82481_); }
    public Vec3 m_20184_() { return motion; }
    public final double m_20185_() { return position.f_82479_; }
    public final double m_20186_() { return position.f_82480_; }
    public final double m_20189_() { return position.f_82481_; }
    public final AABB m_20191_() { return bb; }
    public final float m_20192_() { return eyeHeight; }
    public float m_20205_() { return dimensions.f_20377_; }
    public float m_20206_() { return dimensions.f_20378_; }
    public UUID m_20148_() { return uuid; }
    public int m_19879_() { return id; }
    public final void m_20011_(AABB box) { bb = box; }
    /**
     * In this stub the check is computed afresh on each call from the water in the blocks the box
     * covers, and it does no fluid pushing, whereas Minecraft returns a flag that is refreshed
     * once per tick.
     */
    public boolean m_20069_() {
        for (int x = (int) Math.floor(bb.f_82288_ + 1e-3); x <= (int) Math.floor(bb.f_82291_ - 1e-3); x++)
            for (int z = (int) Math.floor(bb.f_82290_ + 1e-3); z <= (int) Math.floor(bb.f_82293_ - 1e-3); z++)
                for (int y = (int) Math.floor(bb.f_82289_ + 1e-3); y <= (int) Math.floor(bb.f_82292_ - 1e-3); y++)
                    if (waterTop(new BlockPos(x, y, z)) >= bb.f_82289_) return true;
        return false;
    }
    /** Whether the eyes are below a water surface. */
    public boolean isEyeInWater() { double eye = m_20186_() + eyeHeight; return waterTop(BlockPos.m_274561_(m_20185_(), eye, m_20189_())) > eye; }
    private double waterTop(BlockPos pos) {
        FluidState fluid = level.m_6425_(pos);
        return fluid.m_205070_(FluidTags.f_13131_) ? pos.m_123342_() + fluid.m_76155_(level, pos) : Double.NEGATIVE_INFINITY;
    }
    /**
     * In this stub the pose is always STANDING, unlike Minecraft, which reads it from synched
     * data, so the pose-dependent size and eye height never change.
     */
    public Pose m_20089_() { return Pose.STANDING; }
    public boolean m_20096_() { return onGround; }
    private static CompoundTag xyz(Vec3 v) { CompoundTag t = new CompoundTag(); t.m_128347_("X", v.f_82479_); t.m_128347_("Y", v.f_82480_); t.m_128347_("Z", v.f_82481_); return t; }
    private static Vec3 xyz(CompoundTag t) { return new Vec3(t.m_128459_("X"), t.m_128459_("Y"), t.m_128459_("Z")); }
    /** Writes the id, Pos, Motion and Rotation (as compounds), FallDistance, Air, OnGround, UUID, NoGravity, ForgeData, then the subclass data. */
    public boolean m_20223_(CompoundTag tag) {
        tag.m_128359_("id", EntityType.m_20613_(type).toString());
        // Minecraft stores Pos and Motion as lists of three doubles and Rotation as a list of two
        // floats, so tags written here do not match its format.
        tag.m_128365_("Pos", xyz(position));
        tag.m_128365_("Motion", xyz(motion));
        CompoundTag rot = new CompoundTag(); rot.m_128350_("Yaw", yRot); rot.m_128350_("Pitch", xRot); tag.m_128365_("Rotation", rot);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128405_("Air", air);
        tag.m_128379_("OnGround", onGround);
        tag.m_128362_("UUID", uuid);
        if (noGravity) tag.m_128379_("NoGravity", true);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        m_7380_(tag);
        return true;
    }
    public void m_20258_(CompoundTag tag) {
        Vec3 pos = xyz(tag.m_128469_("Pos"));
        motion = xyz(tag.m_128469_("Motion"));
        CompoundTag rot = tag.m_128469_("Rotation");
        m_146922_(rot.m_128457_("Yaw")); m_146926_(rot.m_128457_("Pitch"));
        m_5616_(yRot); m_5618_(yRot);
        f_19789_ = tag.m_128457_("FallDistance");
        if (tag.m_128441_("Air")) air = tag.m_128451_("Air");
        onGround = tag.m_128471_("OnGround");
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        m_146867_();
        noGravity = tag.m_128471_("NoGravity");
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData").m_6426_();
        m_7378_(tag);
    }
    public double m_20238_(Vec3 pos) { return position.m_82557_(pos); }
    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }
    public boolean isNoGravity() { return noGravity; }
    public void m_20256_(Vec3 motion) { this.motion = motion; }
    public void m_20334_(double x, double y, double z) { motion = new Vec3(x, y, z); }
    public float m_20270_(Entity other) { return (float) Math.sqrt(m_20280_(other)); }
    public double m_20280_(Entity other) { return position.m_82557_(other.position); }
    public void m_20301_(int air) { this.air = air; }
    public int m_6062_() { return 300; }
    public void m_146870_() { m_142687_(Entity.RemovalReason.DISCARDED); }
    public final void m_146884_(Vec3 pos) { m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }
    public void m_6034_(double x, double y, double z) { position = new Vec3(x, y, z); bb = m_142242_(); }
    public final Vec3 m_146892_() { return new Vec3(position.f_82479_, position.f_82480_ + eyeHeight, position.f_82481_); }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yaw) { if (Float.isFinite(yaw)) yRot = yaw; }
    public void m_146926_(float pitch) { if (Float.isFinite(pitch)) xRot = pitch; }
    public final void m_146867_() { f_19790_ = m_20185_(); f_19791_ = m_20186_(); f_19792_ = m_20189_(); f_19859_ = yRot; f_19860_ = xRot; }
    public void m_5616_(float yaw) { }
    public void m_5618_(float yaw) { }
    /** The unit vector the entity looks along, from its yaw and pitch. */
    public Vec3 getLookAngle() {
        double f = Math.toRadians(xRot), g = Math.toRadians(-yRot);
        return new Vec3(Math.sin(g) * Math.cos(f), -Math.sin(f), Math.cos(g) * Math.cos(f));
    }
    public boolean m_6094_() { return false; }
    /** Whether ray casts and projectiles can hit it. */
    public boolean isPickable() { return false; }
    public boolean isAlive() { return !m_213877_(); }
    public void m_7334_(Entity other) {
        double dx = other.m_20185_() - m_20185_(), dz = other.m_20189_() - m_20189_(), max = Math.max(Math.abs(dx), Math.abs(dz));
        if (max < 0.01) return;
        max = Math.sqrt(max);
        double k = Math.min(1, 1 / max) * 0.05 / max;
        dx *= k; dz *= k;
        if (m_6094_()) m_5997_(-dx, 0, -dz);
        if (other.m_6094_()) other.m_5997_(dx, 0, dz);
    }
    public void m_5997_(double x, double y, double z) { motion = motion.m_82520_(x, y, z); }
    public void m_6210_() {
        dimensions = m_6972_(m_20089_());
        eyeHeight = m_6431_(m_20089_(), dimensions);
        m_6034_(m_20185_(), m_20186_(), m_20189_());
    }
    public EntityDimensions m_6972_(Pose pose) { return type.dimensions; }
    protected float m_6431_(Pose pose, EntityDimensions size) { return size.f_20378_ * 0.85f; }
    public void m_7350_(EntityDataAccessor<?> key) { }
    protected AABB m_142242_() { return dimensions.makeBoundingBox(position); }
    /** One game tick: remembers the old position and rotation and counts the tick. */
    public void m_8119_() { m_146867_(); f_19797_++; }
    protected abstract void m_8097_();
    protected abstract void m_7378_(CompoundTag tag);
    protected abstract void m_7380_(CompoundTag tag);
    public boolean m_6469_(DamageSource source, float amount) { return false; }
    /** Right-click by a player; PASS unless a subclass handles it. */
    public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    /**
     * Unlike Minecraft's move, this one ignores the mover type and has no block step-on or fall-on
     * callbacks, step sounds, edge back-off for sneaking or speed multipliers.
     */
    public void m_6478_(MoverType type, Vec3 movement) {
        Vec3 done = collide(movement);
        if (done.m_82556_() > 1.0E-7) m_6034_(m_20185_() + done.f_82479_, m_20186_() + done.f_82480_, m_20189_() + done.f_82481_);
        boolean blockedX = Math.abs(movement.f_82479_ - done.f_82479_) > 1.0E-5, blockedZ = Math.abs(movement.f_82481_ - done.f_82481_) > 1.0E-5;
        f_19862_ = blockedX || blockedZ;
        f_19863_ = movement.f_82480_ != done.f_82480_;
        onGround = f_19863_ && movement.f_82480_ < 0;
        if (m_20069_()) f_19789_ = 0;
        else if (onGround) { if (f_19789_ > 0) causeFallDamage(f_19789_); f_19789_ = 0; }
        else if (done.f_82480_ < 0) f_19789_ -= (float) done.f_82480_;
        if (f_19862_) motion = new Vec3(blockedX ? 0 : motion.f_82479_, motion.f_82480_, blockedZ ? 0 : motion.f_82481_);
        if (f_19863_) motion = new Vec3(motion.f_82479_, 0, motion.f_82481_);
    }
    /** Called on landing with the distance fallen; living entities take damage. */
    protected void causeFallDamage(float distance) { }
    private Vec3 collide(Vec3 mov) {
        // Only the shapes the level returns for the swept box count here; Minecraft's collide also
        // adds the world border and collidable entities.
        List<AABB> boxes = collisions(grow(bb, mov.f_82479_, mov.f_82480_, mov.f_82481_));
        Vec3 done = collideBoxes(mov, bb, boxes);
        boolean side = done.f_82479_ != mov.f_82479_ || done.f_82481_ != mov.f_82481_;
        if (maxUpStep > 0 && side && (onGround || mov.f_82480_ < 0 && done.f_82480_ != mov.f_82480_)) {
            List<AABB> all = collisions(grow(grow(bb, mov.f_82479_, maxUpStep, mov.f_82481_), 0, Math.min(0, mov.f_82480_), 0));
            Vec3 rise = collideBoxes(new Vec3(0, maxUpStep, 0), bb, all);
            Vec3 across = collideBoxes(new Vec3(mov.f_82479_, 0, mov.f_82481_), bb.m_82383_(rise), all);
            if (across.m_165925_() > done.m_165925_() + 1.0E-7) {
                Vec3 up = rise.m_82549_(across);
                return up.m_82549_(collideBoxes(new Vec3(0, -rise.f_82480_ + mov.f_82480_, 0), bb.m_82383_(up), all));
            }
        }
        return done;
    }
    private List<AABB> collisions(AABB area) {
        List<AABB> out = new ArrayList<>();
        for (VoxelShape shape : level.m_186434_(this, area)) out.addAll(shape.m_83299_());
        return out;
    }
    /** The box swept by a move of (dx, dy, dz). */
    protected static AABB grow(AABB b, double dx, double dy, double dz) {
        return new AABB(b.f_82288_ + Math.min(0, dx), b.f_82289_ + Math.min(0, dy), b.f_82290_ + Math.min(0, dz), b.f_82291_ + Math.max(0, dx), b.f_82292_ + Math.max(0, dy), b.f_82293_ + Math.max(0, dz));
    }
    private static Vec3 collideBoxes(Vec3 mov, AABB box, List<AABB> boxes) {
        double x = mov.f_82479_, y = mov.f_82480_, z = mov.f_82481_;
        if (y != 0) { y = clip(1, y, box, boxes); box = box.m_82386_(0, y, 0); }
        boolean zFirst = Math.abs(x) < Math.abs(z);
        if (zFirst && z != 0) { z = clip(2, z, box, boxes); box = box.m_82386_(0, 0, z); }
        if (x != 0) { x = clip(0, x, box, boxes); box = box.m_82386_(x, 0, 0); }
        if (!zFirst && z != 0) z = clip(2, z, box, boxes);
        return new Vec3(x, y, z);
    }
    private static double lo(AABB b, int axis) { return axis == 0 ? b.f_82288_ : axis == 1 ? b.f_82289_ : b.f_82290_; }
    private static double hi(AABB b, int axis) { return axis == 0 ? b.f_82291_ : axis == 1 ? b.f_82292_ : b.f_82293_; }
    private static double clip(int axis, double offset, AABB box, List<AABB> boxes) {
        for (AABB b : boxes) {
            boolean overlaps = true;
            for (int a = 0; a < 3; a++) if (a != axis && (hi(b, a) <= lo(box, a) + 1.0E-7 || lo(b, a) >= hi(box, a) - 1.0E-7)) overlaps = false;
            if (!overlaps) continue;
            if (offset > 0 && hi(box, axis) <= lo(b, axis) + 1.0E-7) offset = Math.min(offset, lo(b, axis) - hi(box, axis));
            else if (offset < 0 && lo(box, axis) >= hi(b, axis) - 1.0E-7) offset = Math.max(offset, hi(b, axis) - lo(box, axis));
        }
        return Math.abs(offset) < 1.0E-7 ? 0 : offset;
    }
    public boolean m_213877_() { return removalReason != null; }
    public void m_142687_(Entity.RemovalReason reason) { if (removalReason == null) removalReason = reason; }
    public EntityType<?> m_6095_() { return type; }
    public boolean m_6144_() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    public DamageSources m_269291_() { return level.m_269111_(); }
    public RandomSource m_217043_() { return f_19796_; }
    public void m_274367_(float height) { maxUpStep = height; }
    public boolean m_6063_() { return true; }
    public CompoundTag getPersistentData() { if (persistentData == null) persistentData = new CompoundTag(); return persistentData; }
    public void onAddedToWorld() { }
    @Override public String toString() { return getClass().getSimpleName() + "#" + id + String.format("[%.2f, %.2f, %.2f]", m_20185_(), m_20186_(), m_20189_()); }
public enum RemovalReason {
        /**
         * Only two reasons exist here; Minecraft also has reasons for unloading and for changing
         * dimension.
         */
        KILLED, DISCARDED;
        public boolean m_146965_() { return true; }
}
}
