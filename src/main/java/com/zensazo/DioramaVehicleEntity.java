/*
 * Runs a toy battle vehicle whose behaviour depends on its VehicleKind, which is resolved from the
 * registered entity type. On the server, each tick checks the battle-controller binding, holds
 * fixed kinds in place, then hands control to one branch: engineering, missiles, combined arms,
 * generic vehicle systems, the mine trigger, or the built-in jet and tank logic. Visual state
 * lives in synced entity data so clients can render it without running the logic; the client only
 * smooths launch progress. Lethal damage turns the vehicle into a wreck that may sink or crash,
 * and that animation only steps while the controller allows it. Save and load round-trip every
 * persistent field, letting the subsystems read and write first.
 */
package com.zensazo;

import com.zensazo.Types.ArmyTeam;
import com.zensazo.Types.BattleOrder;
import com.zensazo.Types.BattleState;
import com.zensazo.Types.UnitRole;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Rotations;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializer;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Toy vehicle entity covering tanks, jets, mines, ships and support vehicles. */
public final class DioramaVehicleEntity extends PathfinderMob implements BattleActor {
    /**
     * Creates one synced data slot for this class. Each accessor below is built once during static
     * initialisation and gets its starting value in m_8097_.
     */
    private static <T> EntityDataAccessor<T> data(EntityDataSerializer<T> serializer) {
        return SynchedEntityData.m_135353_(DioramaVehicleEntity.class, serializer);
    }

    /**
     * Holds an RGB value, or -1 when no colour was chosen; color() then falls back to a per-kind
     * default.
     */
    private static final EntityDataAccessor<Integer> COLOR = data(EntityDataSerializers.f_135028_);
    /**
     * Team, state and order hold enum ordinals that are read back through Types.byId.
     */
    private static final EntityDataAccessor<Integer> TEAM = data(EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> STATE = data(EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> ORDER = data(EntityDataSerializers.f_135028_);
    /** Server-side animation tick counter, synced to clients. */
    private static final EntityDataAccessor<Integer> CLOCK = data(EntityDataSerializers.f_135028_);
    /**
     * Clock tick of the last main-gun shot. With the default of -100, shotAge reports the clock
     * plus 100 for a vehicle that has never fired.
     */
    private static final EntityDataAccessor<Integer> SHOT = data(EntityDataSerializers.f_135028_);
    /**
     * Crew and bay counts are written through crewCount and bayCount and reset to zero when the
     * vehicle is destroyed.
     */
    private static final EntityDataAccessor<Integer> CREW = data(EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> BAY = data(EntityDataSerializers.f_135028_);
    /**
     * Turret yaw in degrees relative to the hull; tankTick computes it as an offset from the body
     * yaw.
     */
    private static final EntityDataAccessor<Float> TURRET = data(EntityDataSerializers.f_135029_);
    /**
     * Roll angle: jets set it while turning, and it is reused for the sinking and crash tilt.
     */
    private static final EntityDataAccessor<Float> BANK = data(EntityDataSerializers.f_135029_);
    /**
     * Landing-gear position, where 1 is extended (the default) and 0 is retracted; flightTick
     * eases it between the two.
     */
    private static final EntityDataAccessor<Float> GEAR = data(EntityDataSerializers.f_135029_);
    /**
     * Running total of distance moved, increased once per operational server tick.
     */
    private static final EntityDataAccessor<Float> DRIVE = data(EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> ELEVATION = data(EntityDataSerializers.f_135029_);
    /**
     * Aim of the two defensive guns, packed as Rotations with pitch first, yaw second and a third
     * component always written as 0.
     */
    private static final EntityDataAccessor<Rotations> DEFENSE_AIM_0 = data(EntityDataSerializers.f_135037_);
    private static final EntityDataAccessor<Rotations> DEFENSE_AIM_1 = data(EntityDataSerializers.f_135037_);
    /**
     * Clock tick of each defensive gun's last shot, defaulting to -100 like SHOT.
     */
    private static final EntityDataAccessor<Integer> DEFENSE_SHOT_0 = data(EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DEFENSE_SHOT_1 = data(EntityDataSerializers.f_135028_);
    public final DefensiveGuns guards = new DefensiveGuns(this);

    /**
     * Gun index 0 selects the first slot and every other index selects the second, so only two
     * guns can be addressed.
     */
    public float defenseYaw(int gun) { return f_19804_.m_135370_(gun == 0 ? DEFENSE_AIM_0 : DEFENSE_AIM_1).m_123157_(); }
    public float defensePitch(int gun) { return f_19804_.m_135370_(gun == 0 ? DEFENSE_AIM_0 : DEFENSE_AIM_1).m_123156_(); }
    public void defenseAim(int gun, float yaw, float pitch) {
        f_19804_.m_135381_(gun == 0 ? DEFENSE_AIM_0 : DEFENSE_AIM_1, new Rotations(pitch, yaw, 0f));
    }
    /**
     * Age is measured on the synced CLOCK, so it stops growing while the clock is frozen for a
     * vehicle that is not operational.
     */
    public int defenseShotAge(int gun) {
        return animationClock() - f_19804_.m_135370_(gun == 0 ? DEFENSE_SHOT_0 : DEFENSE_SHOT_1);
    }
    public void defenseFired(int gun) { defenseShot(gun, animationClock()); }

    /**
     * Stores an explicit clock tick, while defenseFired stamps the current one.
     */
    public void defenseShot(int gun, int tick) {
        f_19804_.m_135381_(gun == 0 ? DEFENSE_SHOT_0 : DEFENSE_SHOT_1, tick);
    }

    private static final EntityDataAccessor<Float> LAUNCH_PROGRESS = data(EntityDataSerializers.f_135029_);
    /**
     * A value of -1 means the ammo count has not been synced yet; visibleAmmo then shows the
     * kind's full ammo.
     */
    private static final EntityDataAccessor<Integer> LAUNCH_AMMO = data(EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> LAUNCH_ACTIVITY = data(EntityDataSerializers.f_135028_);
    /**
     * Carried-stock count mirrored from systems.stock() by syncPayload; it defaults to 200 until
     * the first sync.
     */
    private static final EntityDataAccessor<Integer> SERVICE_STOCK = data(EntityDataSerializers.f_135028_);
    /**
     * Ordinal of the first carried vehicle's kind, published only for landing craft.
     */
    private static final EntityDataAccessor<Integer> BAY_KIND = data(EntityDataSerializers.f_135028_);
    /**
     * Shift binds tighter than nothing here: index * 6 is evaluated first, then the value is
     * masked to six bits. For example, index 2 shifts right by 12 and masks with 63. Slots
     * syncPayload did not fill read as 0.
     */
    public VehicleKind bayKind(int index) {
        return VehicleKind.fromId((f_19804_.m_135370_(BAY_MODELS) >> index * 6) & 63);
    }
    /** Smoothed launch progress on the client; the raw synced value on the server. */
    public float interpolatedLaunch(float partialTicks) {
        // The client value eases toward the synced progress once per tick; partialTicks blends the
        // previous and current eased values for rendering.
        return m_9236_().f_46443_ ? Mth.m_14179_(partialTicks, previousLaunch, clientLaunch)
                : launchProgress();
    }
    private static final EntityDataAccessor<Integer> INCOMING = data(EntityDataSerializers.f_135028_);
    public int incoming() { return f_19804_.m_135370_(INCOMING); }
    /**
     * Writes are capped at 99.
     */
    public void incoming(int value) { f_19804_.m_135381_(INCOMING, Math.min(99, value)); }

    private static final EntityDataAccessor<Integer> ACTIVE_CELL = data(EntityDataSerializers.f_135028_);
    public int activeCell() { return f_19804_.m_135370_(ACTIVE_CELL); }
    /**
     * Negative writes are raised to 0.
     */
    public void activeCell(int value) { f_19804_.m_135381_(ACTIVE_CELL, Math.max(0, value)); }

    public float launchProgress() { return f_19804_.m_135370_(LAUNCH_PROGRESS); }
    public int visibleAmmo() { int ammo = f_19804_.m_135370_(LAUNCH_AMMO); return ammo < 0 ? kind().ammo : ammo; }
    public int launchActivity() { return f_19804_.m_135370_(LAUNCH_ACTIVITY); }
    public int visibleStock() { return f_19804_.m_135370_(SERVICE_STOCK); }
    /**
     * Progress and activity are written together so a client never sees one of them updated
     * without the other.
     */
    public void launchVisual(float progress, int activity) {
        f_19804_.m_135381_(LAUNCH_PROGRESS, progress);
        f_19804_.m_135381_(LAUNCH_ACTIVITY, activity);
    }

    /**
     * Packs up to four carried vehicles into BAY_MODELS. Each saved "id" string is matched against
     * the registry name of every VehicleKind's type, and the matching ordinal is placed at bit
     * offset slot*6. An id that matches no kind leaves its six bits at 0. The method also mirrors
     * the ammo and stock counts from systems so clients can display them.
     */
    public void syncPayload() {
        int encoded = 0;
        for (int i = 0; i < Math.min(4, combined.bay.size()); i++) {
            String saved = combined.bay.get(i).m_128461_("id");
            for (VehicleKind kind : VehicleKind.values()) {
                if (EntityType.m_20613_(kind.type()).toString().equals(saved)) {
                    // Example: a kind with ordinal 5 in slot 1 adds 5 << 6 = 320. An ordinal of 64
                    // or more would spill into the next slot.
                    encoded |= kind.ordinal() << i * 6;
                    break;
                }
            }
        }
        f_19804_.m_135381_(BAY_MODELS, encoded);
        f_19804_.m_135381_(LAUNCH_AMMO, systems.ammo());
        f_19804_.m_135381_(SERVICE_STOCK, systems.stock());
        // When the landing-craft bay is empty, BAY_KIND keeps whatever value it held before.
        if (kind() == VehicleKind.LANDING_CRAFT && !combined.bay.isEmpty()) {
            String saved = combined.bay.get(0).m_128461_("id");
            for (VehicleKind kind : VehicleKind.values()) {
                if (EntityType.m_20613_(kind.type()).toString().equals(saved)) {
                    f_19804_.m_135381_(BAY_KIND, kind.ordinal());
                    break;
                }
            }
        }
    }


    public VehicleKind bayKind() { return VehicleKind.fromId(f_19804_.m_135370_(BAY_KIND)); }
    /**
     * On the server, engineering state is restored before a silo kind assembles its structure.
     */
    @Override public void onAddedToWorld() {
        super.onAddedToWorld();
        if (!m_9236_().f_46443_) engineering.restore();
        if (!m_9236_().f_46443_ && kind().silo()) SiloStructure.assemble(this);
    }
    /**
     * Teardown runs on the server, only for reasons where m_146965_ holds, and before the
     * inherited removal. The silo structure is removed first, then the engineering state.
     */
    @Override public void m_142687_(RemovalReason reason) {
        if (!m_9236_().f_46443_ && reason.m_146965_() && kind().silo()) SiloStructure.remove(this);
        if (!m_9236_().f_46443_ && reason.m_146965_()) engineering.remove();
        super.m_142687_(reason);
    }


    public final EngineeringSystems engineering = new EngineeringSystems(this);
    public final ComponentDamage components = new ComponentDamage(this);


    /** Six-bit model ids for up to four carried vehicles. */
    private static final EntityDataAccessor<Integer> BAY_MODELS = data(EntityDataSerializers.f_135028_);


    public final DefenseSystems defense = new DefenseSystems(this);


    /**
     * Client-only easing state: the value from the previous tick and the current eased launch
     * progress.
     */
    private float previousLaunch;
    private float clientLaunch;


    public final MissileSystems missiles = new MissileSystems(this);
    /**
     * A null owner lets any player pass canEdit.
     */
    public UUID owner;
    /**
     * Battle id, controller position and generation are set together by bind. The tick clears the
     * id and position when the controller can no longer be found.
     */
    public UUID battleId;
    public BlockPos controllerPos;
    /**
     * Compared each tick with the controller's generation.
     */
    public int generation;
    /**
     * Load keeps at most 16 entries.
     */
    public final List<BlockPos> waypoints = new ArrayList<>();
    /**
     * Position captured by activate. It is the centre of a jet's orbit, the return point for
     * tanks, and the centre of the defend radius.
     */
    private Vec3 anchor = Vec3.f_82478_;
    /**
     * Index of the current waypoint. Reads clamp it to the last entry, so an index past the end
     * targets the final waypoint.
     */
    int waypointIndex;
    /**
     * Ticks until the built-in gun may fire again: 65 after a tank shot, 12 after a jet shot.
     */
    int cooldown;
    public final VehicleSystems systems = new VehicleSystems(this);
    public final CombinedArmsSystems combined = new CombinedArmsSystems(this);
    /**
     * Crash and sink flags are set by lethal damage and cleared by their own tick methods when the
     * wreck settles.
     */
    private boolean crashing;
    private boolean sinking;
    private int sinkTicks;
    private double crashSpeed;
    /**
     * Mode 0 allows attack runs and firing. Mode 2 makes the last waypoint a landing point. Load
     * wraps the value into 0..2.
     */
    public int flightMode;
    private VehicleKind cachedKind;
    /**
     * The candidate-list cache starts unset so the first targets call always builds it.
     */
    private long candidateTick = Long.MIN_VALUE;
    private List<LivingEntity> candidates = List.of();

    /**
     * Starts with the same two flags that setBattleState sets for any state that is not combat, so
     * a new vehicle is held until it enters combat.
     */
    public DioramaVehicleEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        m_21530_();
        m_20242_(true);
        m_21557_(true);
        m_274367_(1.0F);
    }

    public static AttributeSupplier.Builder attributes() {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 80).m_22268_(Attributes.f_22279_, .16)
                .m_22268_(Attributes.f_22277_, 48).m_22268_(Attributes.f_22278_, 1);
    }

    @Override protected void m_8099_() { }
    public boolean isJet() { return m_6095_() == ZensaZo.JET.get(); }
    public boolean isMine() { return m_6095_() == ZensaZo.MINE.get(); }

    /**
     * Scans ZensaZo.VEHICLE_TYPES for the entry whose type matches this entity and caches the hit.
     * A type with no entry returns TANK, and because nothing is cached in that case the scan
     * repeats on every call.
     */
    public VehicleKind kind() {
        if (cachedKind == null) for (var entry : ZensaZo.VEHICLE_TYPES.entrySet())
            if (entry.getValue().get() == m_6095_()) { cachedKind = entry.getKey(); break; }
        return cachedKind == null ? VehicleKind.TANK : cachedKind;
    }

    /**
     * Other BattleActor entities in a box inflated by 68 blocks are gathered at most once every
     * five game ticks; for example, a list built at time 100 is reused through 104 and rebuilt at
     * 105. Each call then filters the cached list fresh: removed entities, non-enemies, anything
     * farther than radius (compared squared) and anything not visible are dropped. Profiling time
     * is recorded in bucket 1 even when the method throws.
     */
    @Override public List<LivingEntity> targets(double radius) {
        long profileStart = BattleProfile.start();
        try {
            long now = m_9236_().m_46467_();
            if (candidateTick == Long.MIN_VALUE || now - candidateTick >= 5) {
                candidates = m_9236_().m_6443_(LivingEntity.class, m_20191_().m_82400_(68.0),
                        e -> e instanceof BattleActor && e != this);
                candidateTick = now;
            }
            return candidates.stream().filter(e -> !e.m_213877_() && enemy(e) && m_20280_(e) <= radius * radius
                    && Detection.visible(this, e)).toList();
        } finally { BattleProfile.add(1, profileStart); }
    }
    public boolean isAircraft() { return kind().aircraft(); }
    /**
     * The check uses the bounding box lowered by 0.4 blocks, so an aircraft resting on a surface
     * does not count as airborne.
     */
    public boolean airborne() { return isAircraft() && m_9236_().m_45756_(this, m_20191_().m_82386_(0, -.4, 0)) && !m_20069_(); }
    public boolean crashing() { return crashing; }
    public boolean submerged() { return kind() == VehicleKind.SUBMARINE && m_9236_().m_6425_(m_20183_().m_7494_()).m_205070_(FluidTags.f_13131_); }
    public String mesh() { return kind().mesh; }
    public int bayCount() { return f_19804_.m_135370_(BAY); } public void bayCount(int value) { f_19804_.m_135381_(BAY, value); }
    public int crewCount() { return f_19804_.m_135370_(CREW); } public void crewCount(int value) { f_19804_.m_135381_(CREW, value); }
    public float elevation() { return f_19804_.m_135370_(ELEVATION); } public void elevation(float value) { f_19804_.m_135381_(ELEVATION, value); }
    /**
     * With components enabled the turret steps toward yaw by at most 8 × turnRate degrees per
     * call; with them disabled it snaps straight there.
     */
    public void aim(float yaw) { f_19804_.m_135381_(TURRET, components.enabled()
            ? Mth.m_14148_(turret(), yaw, 8 * components.turnRate()) : yaw); }
    /**
     * Sound choice: missile kinds and missile trucks use "missile"; armour, ships and artillery
     * use "cannon"; everything else uses "rifle".
     */
    public void fired() { f_19804_.m_135381_(SHOT, animationClock()); if (!m_9236_().f_46443_) m_9236_().m_5594_(null, m_20183_(),
            ToySounds.get(kind().missileWeapon() || kind() == VehicleKind.MISSILE_TRUCK ? "missile"
                    : kind().armor() || kind().ship() || kind() == VehicleKind.ARTILLERY ? "cannon" : "rifle"),
            SoundSource.NEUTRAL, .45f, 1); }
    public void bank(float value) { f_19804_.m_135381_(BANK, value); }
    public void gear(float value) { f_19804_.m_135381_(GEAR, value); }
    public Vec3 anchor() { return anchor; }
    public void distanceDriven(float amount) { f_19804_.m_135381_(DRIVE, driveDistance() + amount); }

    @Override public boolean m_6063_() { return false; }
    /**
     * Rotates the hull footprint for ships. The axis-aligned half-extents are the projections of a
     * width × length rectangle turned by the body yaw. Example: length 6, width 2 and yaw 90° give
     * halfX = 6/2 = 3 and halfZ = 2/2 = 1; at yaw 0 the two are swapped. A null type falls back to
     * the inherited box.
     */
    @Override protected AABB m_142242_() {
        if (m_6095_() == null || !kind().ship()) return super.m_142242_();
        double length = kind().hullLength(), width = kind().width, yaw = Math.toRadians(m_146908_());
        double halfX = (Math.abs(Math.cos(yaw)) * width + Math.abs(Math.sin(yaw)) * length) / 2;
        double halfZ = (Math.abs(Math.sin(yaw)) * width + Math.abs(Math.cos(yaw)) * length) / 2;
        return new AABB(m_20185_() - halfX, m_20186_(), m_20189_() - halfZ, m_20185_() + halfX,
                m_20186_() + kind().height, m_20189_() + halfZ);
    }

    /**
     * Any negative stored value, including the default -1, selects a per-kind default colour.
     */
    public int color() { return f_19804_.m_135370_(COLOR) < 0
            ? (kind() == VehicleKind.TANK ? 0x713F36 : kind().ship() ? 0x65757B : 0x73803B)
            : f_19804_.m_135370_(COLOR); }
    /**
     * Masking to 24 bits keeps the stored value non-negative, so a chosen colour is never mistaken
     * for the unset marker.
     */
    public void setColor(int rgb) { f_19804_.m_135381_(COLOR, rgb & 0xFFFFFF); }
    public void setOwner(UUID id) { owner = id; }
    @Override public UUID ownerId() { return owner; }
    @Override public UUID battleKey() { return battleId; }
    @Override public int epoch() { return generation; }
    @Override public List<BlockPos> route() { return waypoints; }
    @Override public ArmyTeam armyTeam() { return Types.byId(ArmyTeam.values(), f_19804_.m_135370_(TEAM)); }
    /**
     * Changing team also overwrites any custom colour with the team colour.
     */
    @Override public void setArmyTeam(ArmyTeam value) { f_19804_.m_135381_(TEAM, value.ordinal()); setColor(value.color); }
    @Override public BattleState battleState() { return Types.byId(BattleState.values(), f_19804_.m_135370_(STATE)); }
    @Override public BattleOrder order() { return Types.byId(BattleOrder.values(), f_19804_.m_135370_(ORDER)); }
    @Override public void setOrder(BattleOrder value) {
        f_19804_.m_135381_(ORDER, value.ordinal());
        // HOLD stops navigation and zeroes horizontal velocity while keeping vertical velocity.
        // Jets are exempt and keep flying.
        if (value == BattleOrder.HOLD && !isJet()) { m_21573_().m_26573_(); m_20256_(new Vec3(0, m_20184_().f_82480_, 0)); }
    }
    /**
     * The transition is reported before the new state is stored. Every state except COMBAT makes
     * the vehicle stationary, and aircraft, stationary kinds and ships are stationary in every
     * state. If the vehicle is not operational afterwards, navigation stops and all velocity is
     * cleared.
     */
    @Override public void setBattleState(BattleState value) {
        BattleReport.transition(this, value);
        f_19804_.m_135381_(STATE, value.ordinal());
        boolean stationary = value != BattleState.COMBAT || isAircraft() || kind().stationary() || kind().ship();
        m_21557_(stationary); m_20242_(stationary);
        if (!operational()) { m_21573_().m_26573_(); m_20256_(Vec3.f_82478_); }
    }
    public int animationClock() { return f_19804_.m_135370_(CLOCK); }
    public int shotAge() { return animationClock() - f_19804_.m_135370_(SHOT); }
    public float turret() { return f_19804_.m_135370_(TURRET); }
    public float bank() { return f_19804_.m_135370_(BANK); }
    public float gear() { return f_19804_.m_135370_(GEAR); }
    public float driveDistance() { return f_19804_.m_135370_(DRIVE); }

    /**
     * Editing is allowed when the player's ability flag f_35937_ is set, when the vehicle has no
     * owner, or when the player's UUID matches the owner.
     */
    public boolean canEdit(Player player) { return player.m_150110_().f_35937_ || owner == null || owner.equals(player.m_20148_()); }
    @Override public void bind(BattleControllerBlockEntity controller) {
        battleId = controller.battleId; controllerPos = controller.m_58899_(); generation = controller.generation;
    }
    /**
     * Server only. The controller is returned only if its battle id still equals ours, so a
     * controller reused for a different battle reads as missing.
     */
    @Override public BattleControllerBlockEntity controller() {
        if (controllerPos == null || !(m_9236_() instanceof ServerLevel level)) return null;
        level.m_46745_(controllerPos);
        return level.m_7702_(controllerPos) instanceof BattleControllerBlockEntity controller
                && Objects.equals(controller.battleId, battleId) ? controller : null;
    }

    /**
     * The anchor is taken before combat starts, so the defend radius and return point are measured
     * from where the vehicle stood at activation.
     */
    @Override public void activate() { anchor = m_20182_(); setBattleState(BattleState.COMBAT); }
    public void disarm() { if (isMine()) setBattleState(BattleState.DESTROYED); }

    /**
     * Non-zero defaults matter here: colour -1 means unset, ammo -1 means not yet synced, shot
     * ticks of -100 mean long ago, and gear 1 means extended.
     */
    @Override protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(BAY_MODELS, 0); f_19804_.m_135372_(INCOMING, 0);
        f_19804_.m_135372_(ACTIVE_CELL, 0); f_19804_.m_135372_(BAY_KIND, 0);
        f_19804_.m_135372_(LAUNCH_PROGRESS, 0f); f_19804_.m_135372_(LAUNCH_AMMO, -1);
        f_19804_.m_135372_(LAUNCH_ACTIVITY, 0); f_19804_.m_135372_(SERVICE_STOCK, 200);
        f_19804_.m_135372_(DEFENSE_AIM_0, new Rotations(0, 0, 0));
        f_19804_.m_135372_(DEFENSE_AIM_1, new Rotations(0, 0, 0));
        f_19804_.m_135372_(DEFENSE_SHOT_0, -100); f_19804_.m_135372_(DEFENSE_SHOT_1, -100);
        f_19804_.m_135372_(BAY, 0); f_19804_.m_135372_(CREW, 0); f_19804_.m_135372_(ELEVATION, 0f);
        f_19804_.m_135372_(DRIVE, 0f); f_19804_.m_135372_(COLOR, -1); f_19804_.m_135372_(TEAM, 0);
        f_19804_.m_135372_(STATE, 0); f_19804_.m_135372_(ORDER, 0); f_19804_.m_135372_(CLOCK, 0); f_19804_.m_135372_(SHOT, -100);
        f_19804_.m_135372_(TURRET, 0f); f_19804_.m_135372_(BANK, 0f); f_19804_.m_135372_(GEAR, 1f);
    }

    /**
     * Collision with another entity and the three-argument impulse below are passed to super only
     * when this predicate holds. That limits both to operational ground vehicles that move.
     */
    @Override public boolean m_6094_() { return operational() && !kind().stationary() && !isAircraft() && !kind().ship(); }
    @Override public void m_7334_(Entity entity) { if (m_6094_()) { super.m_7334_(entity); } }
    @Override public void m_5997_(double x, double y, double z) { if (m_6094_()) super.m_5997_(x, y, z); }
    @Override public boolean m_6785_(double distance) { return false; }

    @Override public void m_8119_() {
        // Binding check: a missing controller unbinds the vehicle and returns it to SETUP. A
        // generation mismatch calls m_146870_ and ends the tick. A controller that is not RUNNING
        // pauses an operational vehicle.
        if (!m_9236_().f_46443_ && battleId != null) {
            var controller = controller();
            if (controller == null) { battleId = null; controllerPos = null; setBattleState(BattleState.SETUP); }
            else if (generation != controller.generation) { m_146870_(); return; }
            else if (controller.phase != BattleControllerBlockEntity.RUNNING
                    && operational()) setBattleState(BattleState.PAUSED);
        }
        // When FinalBattle does not allow an operational vehicle to step, the whole tick is
        // skipped, including the inherited one.
        if (!m_9236_().f_46443_ && operational() && !FinalBattle.canStep(this)) return;
        // Position and yaw are captured before the inherited tick so fixed vehicles can be put
        // back, and so the distance driven can be measured afterwards.
        Vec3 previous = m_20182_();
        float previousYaw = m_146908_();
        boolean frozen = !operational();
        boolean fixed = isAircraft() || kind().stationary() || kind().ship();
        // Aircraft, stationary and ship kinds position themselves; vanilla movement is undone after the super tick.
        if (fixed) m_20256_(Vec3.f_82478_);
        if (frozen) { m_20242_(true); m_20256_(Vec3.f_82478_); }
        if (kind().ship()) m_20301_(m_6062_());
        super.m_8119_();
        // On the server, any movement the inherited tick applied to frozen or fixed vehicles is
        // undone.
        if (frozen || fixed) {
            if (!m_9236_().f_46443_) { m_146884_(previous); m_146922_(previousYaw); m_20256_(Vec3.f_82478_); }
        }
        // Sinking and crashing only advance while the controller is running or finished and its
        // rules allow a step; otherwise the wreck waits. Either way the rest of the tick is
        // skipped.
        if (!m_9236_().f_46443_ && sinking) {
            var controller = controller();
            if (controller != null && (controller.phase == BattleControllerBlockEntity.RUNNING
                    || controller.phase == BattleControllerBlockEntity.FINISHED) && controller.rules.step()) sinkTick();
            return;
        }
        if (!m_9236_().f_46443_ && crashing) {
            var controller = controller();
            if (controller != null && (controller.phase == BattleControllerBlockEntity.RUNNING
                    || controller.phase == BattleControllerBlockEntity.FINISHED) && controller.rules.step()) crashTick();
            return;
        }
        // Payload is synced even while the vehicle is not operational.
        if (!m_9236_().f_46443_ && (kind().missileSystems() || kind().engineering() || kind() == VehicleKind.CARRIER)) syncPayload();
        // On the client, launch progress moves toward the synced value by at most 0.12 per tick; a
        // jump from 0 to 1 takes 9 ticks.
        if (m_9236_().f_46443_) {
            previousLaunch = clientLaunch;
            clientLaunch = Mth.m_14121_(clientLaunch, launchProgress(), .12f);
            return;
        }
        // From here on, a non-operational vehicle's clock, cooldown and driven distance stay
        // frozen.
        if (!operational()) return;
        f_19804_.m_135381_(DRIVE, driveDistance() + (float) m_20182_().m_82546_(previous).m_165924_());
        f_19804_.m_135381_(CLOCK, animationClock() + 1);
        if (cooldown > 0) --cooldown;
        // Component effects are applied on every 20th clock tick.
        if (animationClock() % 20 == 0) components.apply();
        // Dispatch order matters because each branch returns. Engineering kinds, then missile
        // kinds, then anything combined arms handles, then kinds with an ordinal above 2, then
        // mines; only what remains reaches the jet and tank logic.
        boolean counterAttacking = defense.tick();
        if (kind().engineering()) {
            engineering.tick();
            return;
        }
        if (kind().missileSystems()) {
            // A counterattack from the defence systems takes priority over the missile tick, but
            // the payload is still synced.
            if (!counterAttacking) {
                missiles.tick();
            }
            syncPayload();
            return;
        }
        if (combined.tick()) {
            defense.evade();
            return;
        }
        if (kind().ordinal() > 2) {
            systems.tick();
            defense.evade();
            return;
        }
        if (isMine()) {
            // Every fifth clock tick the mine checks for enemies within 1.1 blocks. Aircraft,
            // mine-clearing tanks and engineer units do not set it off. Once triggered, the blast
            // is followed by disarm, which marks the mine destroyed.
            if (animationClock() % 5 == 0 && targets(1.1).stream().anyMatch(e -> (!(e instanceof DioramaVehicleEntity other)
                    || !other.isAircraft() && other.kind() != VehicleKind.MINE_CLEARING_TANK)
                    && (!(e instanceof ArmyManEntity unit) || unit.role() != UnitRole.ENGINEER))) {
                VehicleCombat.blast(this, m_20182_().m_82520_(0, .15, 0), 2.8, 24);
                disarm();
            }
            return;
        }
        // The best target is picked among visible enemies within 36 blocks for jets or 40 for
        // others, ranked by TacticalOrders' comparator.
        LivingEntity target = targets(isJet() ? 36 : 40).stream().filter(this::m_142582_)
                // Ground defenders only engage within 12 blocks of their anchor; jets are not held to it.
                .filter(e -> isJet() || order() != BattleOrder.DEFEND
                        || e.m_20182_().m_82557_(anchor) <= 144)
                .min(TacticalOrders.comparator(this)).orElse(null);
        if (isJet()) flightTick(target); else tankTick(target);

        defense.evade();
        // Below 40% health, a small particle puff is emitted every eighth clock tick.
        if (m_21223_() < m_21233_() * .4 && animationClock() % 8 == 0)
            ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_123762_, m_20185_(), m_20186_() + .7, m_20189_(), 2, .2, .1, .2, 0);
    }

    /**
     * The turret angle is computed relative to the hull. The world yaw to the target is atan2(dz,
     * dx) - 90; for example, a target straight along +z gives 90 - 90 = 0. Subtracting the body
     * yaw gives the offset. The gun fires only when the turret is within 6° of that offset and the
     * cooldown is zero.
     */
    private void tankTick(LivingEntity target) {
        if (target != null) {
            m_21573_().m_26573_();
            float desired = (float) Math.toDegrees(Math.atan2(target.m_20189_() - m_20189_(), target.m_20185_() - m_20185_())) - 90;
            float offset = Mth.m_14177_(desired - m_146908_());
            aim(Mth.m_14148_(turret(), offset, 2.5f * components.turnRate()));
            if (Math.abs(Mth.m_14177_(offset - turret())) < 6 && cooldown == 0) { launch(target, false); cooldown = 65; }
        } else if (order() != BattleOrder.HOLD && animationClock() % 10 == 0) {
            Vec3 aimAt = anchor;
            if (order() == BattleOrder.FOLLOW) {
                // FOLLOW picks the nearest operational teammate in the same battle that counts for
                // victory and is not itself following, which prevents follow chains. Closer than
                // √6 (about 2.45 blocks), the vehicle stays put; with no such ally it returns to
                // the anchor.
                LivingEntity ally = m_9236_().m_6443_(LivingEntity.class, m_20191_().m_82400_(36),
                        e -> e != this && e instanceof BattleActor other && sameBattle(e)
                        && other.operational() && other.armyTeam() == armyTeam()
                                && other.order() != BattleOrder.FOLLOW && other.countsForVictory())
                        .stream().min(Comparator.comparingDouble(this::m_20280_)).orElse(null);
                if (ally != null) aimAt = m_20280_(ally) > 6 ? ally.m_20182_() : m_20182_();
            }
            else if (order() == BattleOrder.ADVANCE && !waypoints.isEmpty()) {
                // Arriving within √3 (about 1.73 blocks) of a waypoint advances the index; the
                // last waypoint is held rather than wrapped.
                aimAt = Vec3.m_82539_(waypoints.get(Math.min(waypointIndex, waypoints.size() - 1)));
                if (m_20182_().m_82557_(aimAt) < 3 && waypointIndex < waypoints.size() - 1) ++waypointIndex;
            } else if (order() == BattleOrder.ADVANCE) {
                // ADVANCE without a route heads for the nearest enemy found by targets(60), or the
                // anchor when none is found.
                aimAt = targets(60).stream().min(Comparator.comparingDouble(this::m_20280_))
                        .map(e -> e.m_20182_()).orElse(anchor);
            }
            aimAt = CommandGroups.destination(this, aimAt);
            // The vehicle moves only when it is more than √2 from the destination and the
            // destination lies within 60 blocks of the controller.
            if (m_20182_().m_82557_(aimAt) > 2
                    && aimAt.m_82557_(Vec3.m_82512_(controllerPos)) < 60 * 60)
                GroundTactics.move(this, aimAt);
        }
    }

    private void flightTick(LivingEntity target) {
        // The default patrol circles the anchor at radius 10 and 8 blocks up, at 0.014 radians per
        // tick, so one lap takes about 449 ticks.
        double phase = animationClock() * .014;
        Vec3 waypoint = anchor.m_82520_(Math.sin(phase) * 10, 8, Math.cos(phase) * 10);
        // Landing applies only in flight mode 2, and only once the final waypoint is the current
        // one.
        boolean landing = flightMode == 2 && !waypoints.isEmpty() && waypointIndex == waypoints.size() - 1;
        if (!waypoints.isEmpty()) {
            BlockPos destination = waypoints.get(Math.min(waypointIndex, waypoints.size() - 1));
            waypoint = Vec3.m_82539_(destination).m_82520_(0, landing ? 0 : 8, 0);
            // Landing aims at the waypoint itself and needs a much tighter arrival radius than patrol.
            if (m_20182_().m_82557_(waypoint) < (landing ? .12 : 7)) {
                // In patrol, reaching the last waypoint wraps back to the first.
                if (waypointIndex < waypoints.size() - 1) ++waypointIndex;
                else if (!landing) waypointIndex = 0;
            }
        }
        // In mode 0 with a target, the first 85 ticks of every 220 are an attack run aimed 5
        // blocks above the target.
        if (flightMode == 0 && target != null && animationClock() % 220 < 85)
            waypoint = target.m_20182_().m_82520_(0, 5, 0);
        Vec3 toward = waypoint.m_82546_(m_20182_());
        float course = (float) Math.toDegrees(Math.atan2(toward.f_82481_, toward.f_82479_)) - 90;
        float correction = Mth.m_14177_(course - m_146908_());
        // Yaw turns toward the course at 3° per tick, or 5° when landing.
        m_146922_(Mth.m_14148_(m_146908_(), course, landing ? 5 : 3));
        // Bank eases 12% of the way toward the negated heading error, which is clamped to ±28°.
        f_19804_.m_135381_(BANK, Mth.m_14179_(.12f, bank(), Mth.m_14036_(-correction, -28, 28)));
        // The gear retracts only when not landing and at least 2 blocks above the anchor's height;
        // otherwise it extends, moving 0.035 per tick either way.
        f_19804_.m_135381_(GEAR, Mth.m_14121_(gear(), !landing && !(m_20186_() < anchor.f_82480_ + 2) ? 0 : 1, .035f));
        // Touchdown happens within √0.12 (about 0.35 blocks) of the landing point: the jet stops
        // there, levels and drops its gear.
        if (landing && toward.m_82556_() < .12) { m_20256_(Vec3.f_82478_); f_19804_.m_135381_(BANK, 0f); f_19804_.m_135381_(GEAR, 1f); return; }
        // Cruise moves forward at 0.3 per tick. A landing slows to 15% of the remaining distance,
        // capped at 0.18. Climb and descent follow 6% of the height gap, clamped between -0.12 and
        // 0.18.
        double speed = landing ? Math.min(.18, toward.m_82553_() * .15) : .3;
        double yaw = Math.toRadians(m_146908_());
        Vec3 movement = new Vec3(-Math.sin(yaw) * speed, Mth.m_14008_(toward.f_82480_ * .06, -.12, .18), Math.cos(yaw) * speed);
        // A landing replaces forward flight with direct per-axis steering toward the point, so the
        // jet can settle without circling.
        if (landing) movement = new Vec3(Mth.m_14008_(toward.f_82479_ * .12, -.18, .18),
                Mth.m_14008_(toward.f_82480_ * .08, -.12, .12), Mth.m_14008_(toward.f_82481_ * .12, -.18, .18));
        // When the path ahead is blocked (and always when f_19862_ is set), the jet climbs 0.2
        // straight up instead.
        if (f_19862_ || !landing && !m_9236_().m_45756_(this, m_20191_().m_82383_(movement).m_82400_(.15))) movement = new Vec3(0, .2, 0);
        m_6478_(MoverType.SELF, movement);
        // Movement is applied directly, so stored velocity is cleared to keep the inherited
        // physics from adding more.
        m_20256_(Vec3.f_82478_);
        // A jet fires only outside landings, in mode 0, with a target and no cooldown, and only
        // when its heading is within 28° of the bearing to the target.
        if (!landing && flightMode == 0 && target != null && cooldown == 0
                && Math.abs(Mth.m_14177_((float) Math.toDegrees(Math.atan2(target.m_20189_() - m_20189_(),
                target.m_20185_() - m_20185_())) - 90 - m_146908_())) < 28) {
            launch(target, true); cooldown = 12;
        }
    }

    private void launch(LivingEntity target, boolean jet) {
        // If the projectile cannot be created, nothing is fired and fired() is not called.
        ToyProjectile shot = ZensaZo.PROJECTILE.get().m_20615_(m_9236_());
        if (shot == null) return;
        shot.m_5602_(this);
        shot.configure(this, false, jet ? 5 : 24, jet ? .6 : 2.5);
        Vec3 muzzle = m_20182_().m_82520_(0, jet ? .25 : .85, 0);
        shot.m_146884_(muzzle);
        // The shot aims at the centre of the target's bounding box from a muzzle 0.85 blocks up
        // for tanks or 0.25 for jets.
        Vec3 direction = target.m_20191_().m_82399_().m_82546_(muzzle).m_82541_();
        shot.m_6686_(direction.f_82479_, direction.f_82480_, direction.f_82481_, jet ? 1.5f : 1.1f, 0);
        m_9236_().m_7967_(shot);
        fired();
    }

    @Override public boolean m_6469_(DamageSource source, float amount) {
        // Checks run in order. Silos ignore the damage type f_268612_; wrecks and other
        // non-operational vehicles take nothing; FinalBattle may rescale the amount.
        if (kind().silo() && source.m_276093_(DamageTypes.f_268612_)) return false;
        if (!operational()) return false;
        amount = FinalBattle.damage(this, source, amount);
        // Damage from a BattleActor in another battle, on the same team, or not allowed to target
        // this vehicle is refused outright.
        if (source.m_7639_() instanceof BattleActor attacker && (!sameBattle(attacker.entity())
                || attacker.armyTeam() == armyTeam() || !Targeting.canTarget(attacker, this))) return false;
        // Armour, ships and bunkers take 18% from infantry other than bazooka, mortar and
        // grenadier units; for example, 10 damage becomes 1.8.
        if ((kind().armor() || kind().ship() || kind() == VehicleKind.BUNKER) && source.m_7639_() instanceof ArmyManEntity attacker
                && attacker.role() != UnitRole.BAZOOKA && attacker.role() != UnitRole.MORTAR
                && attacker.role() != UnitRole.GRENADIER) amount *= .18f;
        // A tank destroyer hit from more than 65° off its facing takes 1.65×; for example, 10
        // damage becomes 16.5.
        if (kind() == VehicleKind.TANK_DESTROYER && source.m_7639_() != null) {
            double arrival = Math.toDegrees(Math.atan2(source.m_7639_().m_20189_() - m_20189_(),
                    source.m_7639_().m_20185_() - m_20185_())) - 90;
            if (Math.abs(Mth.m_14177_((float) arrival - m_146908_())) > 65) amount *= 1.65f;
        }
        // Lethal damage never reaches the inherited handler. Health is set to 1 and the vehicle
        // stays as a wreck. It crashes only if it is an airborne aircraft and sinks only if it is
        // a ship that is afloat. Cargo and bay are emptied and the state becomes DESTROYED.
        if (!m_9236_().f_46443_ && amount >= m_21223_()) {
            m_21153_(1);
            crashing = isAircraft() && airborne();
            sinking = kind().ship() && systems.afloat(); sinkTicks = 0;
            crashSpeed = 0;
            systems.cargo.clear();
            combined.bay.clear();
            bayCount(0); crewCount(0);
            setBattleState(BattleState.DESTROYED);
            ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_123813_, m_20185_(), m_20186_() + .5, m_20189_(), 1, 0, 0, 0, 0);
            return true;
        }
        // Non-lethal hits also damage components. The flag passed says whether the direct source
        // was below half the vehicle's height.
        boolean hit = super.m_6469_(source, amount);
        if (hit && !m_9236_().f_46443_) components.hit(amount,
                source.m_7640_() != null && source.m_7640_().m_20186_() < m_20186_() + kind().height * .5);
        return hit;
    }

    /**
     * The clock keeps advancing during sinking so animations still run. Sinking ends when f_19863_
     * is set, after 600 ticks, or within one block of the world's minimum height.
     */
    private void sinkTick() {
        ++sinkTicks;
        f_19804_.m_135381_(CLOCK, animationClock() + 1);

        // Let the toy hull roll and settle instead of dropping straight down.
        bank(Mth.m_14121_(bank(), 18f, .12f));
        m_146926_(Mth.m_14121_(m_146909_(), 8f, .06f));
        m_6478_(MoverType.SELF, new Vec3(0, -.025, 0));
        m_20256_(Vec3.f_82478_);

        if (sinkTicks % 8 == 0)
            ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_123795_,
                    m_20185_(), m_20186_() + kind().height, m_20189_(), 3, .6, .1, .6, .03);
        if (f_19863_ || sinkTicks >= 600 || m_20186_() < m_9236_().m_141937_() + 1) sinking = false;
    }

    private void crashTick() {
        // Fall speed grows by 0.018 per tick up to 0.85, so it reaches the cap after 48 ticks,
        // while the wreck drifts forward at 0.18.
        f_19804_.m_135381_(CLOCK, animationClock() + 1); crashSpeed = Math.min(.85, crashSpeed + .018);
        float yaw = m_146908_();
        double yawRadians = Math.toRadians(yaw);
        Vec3 velocity = new Vec3(-Math.sin(yawRadians) * .18, -crashSpeed, Math.cos(yawRadians) * .18);
        // Bank and pitch move toward 35° and 32° by one degree per tick.
        f_19804_.m_135381_(BANK, Mth.m_14121_(bank(), 35f, 1)); m_146926_(Mth.m_14121_(m_146909_(), 32f, 1));
        m_6478_(MoverType.SELF, velocity);
        m_20256_(Vec3.f_82478_);
        ServerLevel server = (ServerLevel) m_9236_();
        server.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20186_() + .4, m_20189_(), 3, .2, .15, .2, .02);
        if (f_19863_ || f_19862_ || m_20069_() || m_20186_() < m_9236_().m_141937_() + 1) {
            // The crash ends on touchdown; the wreck is left tilted.
            crashing = false;
            m_146926_(8f); f_19804_.m_135381_(BANK, 12f);
            server.m_8767_(ParticleTypes.f_123812_, m_20185_(), m_20186_() + .3, m_20189_(), 1, 0, 0, 0, 0);
        }
    }

    /**
     * Only the tool or a dye is handled; anything else passes through. Both require canEdit. Dye
     * only works during SETUP, while the tool works in any state.
     */
    @Override protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        if (!held.m_150930_(ZensaZo.TOOL.get()) && !(held.m_41720_() instanceof DyeItem)) return InteractionResult.PASS;
        if (!canEdit(player) || battleState() != BattleState.SETUP && !held.m_150930_(ZensaZo.TOOL.get()))
            return InteractionResult.FAIL;
        if (player instanceof ServerPlayer server) {
            if (held.m_41720_() instanceof DyeItem dye) {
                float[] rgb = dye.m_41089_().m_41068_();
                // Each float channel is scaled by 255 and packed as 0xRRGGBB. One dye is consumed
                // unless the player's ability flag is set.
                setColor(((int) (rgb[0] * 255) << 16) | ((int) (rgb[1] * 255) << 8) | (int) (rgb[2] * 255));
                if (!player.m_150110_().f_35937_) held.m_41774_(1);
            } else {
                // The tool records this vehicle and its dimension. When m_6144_ holds and the tool
                // names a controller in this dimension that the player may edit, the vehicle is
                // linked to that controller; otherwise the handling goes to
                // ModNetwork.openVehicle.
                CompoundTag tag = held.m_41784_();
                tag.m_128362_("SelectedUnit", m_20148_());
                tag.m_128359_("UnitDimension", m_9236_().m_46472_().m_135782_().toString());
                if (player.m_6144_() && tag.m_128441_("Controller")
                        && m_9236_().m_46472_().m_135782_().toString().equals(tag.m_128461_("ControllerDimension"))
                        && m_9236_().m_7702_(BlockPos.m_122022_(tag.m_128454_("Controller"))) instanceof BattleControllerBlockEntity controller
                        && controller.canEdit(player)) controller.linkActor(this);
                else ModNetwork.openVehicle(server, this);
            }
        }
        return InteractionResult.m_19078_(m_9236_().f_46443_);
    }

    @Override public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Subsystems write their data first, then the entity's own fields.
        engineering.save(tag); components.save(tag); systems.save(tag); combined.save(tag);
        tag.m_128350_("Elevation", elevation());
        tag.m_128379_("Crashing", crashing);
        tag.m_128379_("Sinking", sinking);
        tag.m_128405_("SinkTicks", sinkTicks);
        tag.m_128347_("CrashSpeed", crashSpeed); tag.m_128350_("Drive", driveDistance());
        if (owner != null) tag.m_128362_("Owner", owner);
        tag.m_128405_("PlasticColor", f_19804_.m_135370_(COLOR));
        tag.m_128405_("ArmyTeam", armyTeam().ordinal());
        tag.m_128405_("BattleState", battleState().ordinal());
        tag.m_128405_("BattleOrder", order().ordinal()); tag.m_128405_("Clock", animationClock());
        tag.m_128405_("Shot", f_19804_.m_135370_(SHOT)); tag.m_128405_("Cooldown", cooldown);
        tag.m_128350_("Turret", turret()); tag.m_128350_("Bank", bank()); tag.m_128350_("Gear", gear());
        tag.m_128405_("FlightMode", flightMode); tag.m_128405_("WaypointIndex", waypointIndex);
        tag.m_128347_("AnchorX", anchor.f_82479_); tag.m_128347_("AnchorY", anchor.f_82480_); tag.m_128347_("AnchorZ", anchor.f_82481_);
        if (battleId != null) {
            // The controller position and generation are written only when a battle id exists, and
            // load reads the position back only in that case.
            tag.m_128362_("BattleId", battleId); tag.m_128356_("Controller", controllerPos.m_121878_());
            tag.m_128405_("Generation", generation);
        }
        ListTag list = new ListTag(); waypoints.forEach(position -> list.add(NbtUtils.m_129224_(position)));
        tag.m_128365_("Waypoints", list);
    }

    @Override public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Subsystems load first, matching the save order.
        engineering.load(tag); components.load(tag); systems.load(tag); combined.load(tag);
        elevation(tag.m_128457_("Elevation"));
        crashing = tag.m_128471_("Crashing");
        sinking = tag.m_128471_("Sinking");
        // A negative stored sink count is raised to 0.
        sinkTicks = Math.max(0, tag.m_128451_("SinkTicks"));
        crashSpeed = tag.m_128459_("CrashSpeed");
        f_19804_.m_135381_(DRIVE, tag.m_128457_("Drive"));
        owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        // A missing colour restores the -1 unset marker rather than black.
        f_19804_.m_135381_(COLOR, tag.m_128441_("PlasticColor") ? tag.m_128451_("PlasticColor") : -1);
        // The team is wrapped into 0..3 with floorMod, so any stored integer maps to a team.
        f_19804_.m_135381_(TEAM, Math.floorMod(tag.m_128451_("ArmyTeam"), 4));
        // Loading state goes through setBattleState, which also reports the transition and
        // reapplies the movement flags. setOrder may likewise stop navigation.
        setBattleState(Types.byId(BattleState.values(), tag.m_128451_("BattleState")));
        setOrder(Types.byId(BattleOrder.values(), tag.m_128451_("BattleOrder")));
        f_19804_.m_135381_(CLOCK, tag.m_128451_("Clock"));
        // Missing shot and gear keys fall back to the same values as the data defaults.
        f_19804_.m_135381_(SHOT, tag.m_128441_("Shot") ? tag.m_128451_("Shot") : -100);
        cooldown = tag.m_128451_("Cooldown");
        f_19804_.m_135381_(TURRET, tag.m_128457_("Turret")); f_19804_.m_135381_(BANK, tag.m_128457_("Bank"));
        f_19804_.m_135381_(GEAR, tag.m_128441_("Gear") ? tag.m_128457_("Gear") : 1f);
        flightMode = Math.floorMod(tag.m_128451_("FlightMode"), 3);
        waypointIndex = Math.max(0, tag.m_128451_("WaypointIndex"));
        anchor = new Vec3(tag.m_128459_("AnchorX"), tag.m_128459_("AnchorY"), tag.m_128459_("AnchorZ"));
        battleId = tag.m_128403_("BattleId") ? tag.m_128342_("BattleId") : null;
        controllerPos = battleId == null ? null : BlockPos.m_122022_(tag.m_128454_("Controller"));
        generation = tag.m_128451_("Generation");
        waypoints.clear();
        // Only compound entries are read, and only the first 16 are kept.
        for (Tag position : tag.m_128437_("Waypoints", Tag.TAG_COMPOUND))
            if (waypoints.size() < 16) waypoints.add(NbtUtils.m_129239_((CompoundTag) position));
    }
}
