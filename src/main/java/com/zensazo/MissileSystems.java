/*
 * Runs a vehicle's launcher, plus the support roles of vehicles without one, once per tick.
 * request checks battle state, ammo, silo casing and a target or ground marker, then arms a salvo.
 * tick moves that salvo through warmup, the gap between shots and reload, and fire spawns each
 * projectile. Recovery, resupply, landing craft and amphibious kinds are sent by tick to their own
 * routines. A command bunker passes its marker to nearby linked launchers and calls their request.
 * All counters and the aim are per vehicle and pass through save and load, where load clamps them.
 */
package com.zensazo;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class MissileSystems {
    private final DioramaVehicleEntity v;
    /**
     * Ground strike marker. For kinds other than VLS_AA, ATGM_CARRIER, COASTAL_MISSILE and
     * MISSILE_CRUISER, request aims at this block's centre instead of a found target. coordinate
     * copies it onto linked launchers.
     */
    public BlockPos mark;
    public boolean automatic = true;
    public boolean siloBuilt;
    /**
     * Counts up from 0 to preparation() while a salvo is pending. load clamps it to 0..60, which
     * is the largest preparation value.
     */
    private int warmup;
    /**
     * Shots left in the current salvo. Any value above zero means a salvo is armed. load clamps it
     * to 12, the largest salvo.
     */
    private int remaining;
    /**
     * Ticks to wait before the next shot of a salvo. It is zero at the start, so the first shot
     * fires as soon as warmup completes.
     */
    private int spacing;
    private int reload;
    /**
     * Shared by service (it acts on every 30th tick) and recover (it repairs once the count
     * reaches 80). Nothing resets it between the two roles.
     */
    private int serviceTicks;
    /**
     * Only ever incremented. Readers take floorMod against the linked launcher count, so any value
     * maps to a valid index.
     */
    private int selected;
    /**
     * Set by request: either a marker's centre or the target's bounding-box centre. tick and fire
     * read it, so it must not be null while remaining is above zero.
     */
    private Vec3 aimPoint;
    private UUID aimEntity;
    private String status = "Ready";

    public MissileSystems(DioramaVehicleEntity v) {
        this.v = v;
    }

    /**
     * A submerged DioramaVehicleEntity is never a valid target, whatever the launcher kind.
     * Example: a MISSILE_CRUISER accepts airborne targets and ships, while a kind not listed in
     * the switch accepts anything that is not airborne.
     */
    public static boolean canTarget(DioramaVehicleEntity launcher, Entity target) {
        VehicleKind kind = launcher.kind();
        boolean air = Targeting.airborne(target);
        if (target instanceof DioramaVehicleEntity other && other.submerged()) {
            return false;
        }

        return switch (kind) {
            case VLS_AA -> air;
            case MISSILE_CRUISER -> air || target instanceof DioramaVehicleEntity other && other.kind().ship();
            case COASTAL_MISSILE -> target instanceof DioramaVehicleEntity other && other.kind().ship();
            case ATGM_CARRIER -> !air && target instanceof DioramaVehicleEntity other && other.kind().armor();
            case LANDING_CRAFT, COMMAND_BUNKER, MISSILE_SERVICE, RECOVERY_VEHICLE -> false;
            default -> !air;
        };
    }

    /**
     * Reach in blocks. VLS_AA rises from 28 to 48 with radar coverage or searchlight support. The
     * a || b ? 48 : 28 form groups as (a || b) ? 48 : 28.
     */
    public double range() {
        return v.kind() == VehicleKind.VLS_AA
                ? v.systems.radarCoverage() || Detection.searchlightSupport(v) ? 48 : 28
                : v.kind() == VehicleKind.ATGM_CARRIER ? 40
                : v.kind() == VehicleKind.MORTAR_CARRIER ? 36
                : 64;
    }

    private boolean artillery() {
        return v.kind() == VehicleKind.SELF_PROPELLED_HOWITZER || v.kind() == VehicleKind.MORTAR_CARRIER;
    }

    private boolean area() {
        return v.kind() == VehicleKind.MLRS || v.kind() == VehicleKind.ROCKET_TRUCK || artillery();
    }

    private boolean vertical() {
        return v.kind().silo()
                || v.kind() == VehicleKind.VLS_AA
                || v.kind() == VehicleKind.MISSILE_CRUISER
                || v.kind() == VehicleKind.TACTICAL_LAUNCHER;
    }

    /**
     * Warmup ticks before the first shot: 60 for silos, 50 for TACTICAL_LAUNCHER, 30 for area
     * kinds and 16 for everything else.
     */
    private int preparation() {
        return v.kind().silo() ? 60
                : v.kind() == VehicleKind.TACTICAL_LAUNCHER ? 50
                : area() ? 30 : 16;
    }

    /**
     * Shots per full request. request still caps this by the ammo on hand.
     */
    private int salvo() {
        return switch (v.kind()) {
            case MLRS -> 12;
            case ROCKET_TRUCK -> 6;
            case TWIN_SILO -> 2;
            default -> 1;
        };
    }

    /**
     * Ticks of reload after a salvo ends. load clamps the saved reload to 600, above the 500 used
     * for silos.
     */
    private int reloadTime() {
        return switch (v.kind()) {
            case VLS_AA -> 45;
            case COASTAL_MISSILE -> 180;
            case ATGM_CARRIER -> 80;
            case MLRS -> 180;
            case ROCKET_TRUCK -> 120;
            case TWIN_SILO, MISSILE_SILO -> 500;
            case TACTICAL_LAUNCHER -> 360;
            case MORTAR_CARRIER -> 65;
            default -> 100;
        };
    }

    public boolean busy() {
        return remaining > 0 || reload > 0;
    }

    public int reloadTicks() {
        return reload;
    }

    /**
     * Ticks left before firing, or 0 when no salvo is armed. Example: a silo at warmup 20 reports
     * 60 - 20 = 40.
     */
    public int countdown() {
        return remaining > 0 ? Math.max(0, preparation() - warmup) : 0;
    }

    /**
     * Picks the next cell from the rounds already spent, wrapped by the launcher's capacity.
     * Example: capacity 12 with 14 rounds spent gives cell 2. floorMod keeps the result
     * non-negative even if ammo exceeds the kind's nominal load.
     */
    public int launchCell() {
        int capacity = v.kind() == VehicleKind.MISSILE_CRUISER ? 24
                : v.kind() == VehicleKind.VLS_AA ? 12
                : v.kind() == VehicleKind.ROCKET_TRUCK ? 6
                : 12;
        return Math.floorMod(v.kind().ammo - v.systems.ammo(), capacity);
    }

    /**
     * Lets outside code start an interception. It sets reload directly and plays the ready-to-fire
     * visual, and spends no ammo in this method.
     */
    public void defensiveLaunch(int cooldown, int cell) {
        reload = cooldown;
        v.activeCell(cell);
        v.launchVisual(1, 2);
        status = "Intercepting incoming missile";
    }

    /**
     * World-space spawn point for the next projectile. A local offset is chosen per kind, pivoted
     * by elevation and turret, then scaled by 0.85 and turned by the hull yaw. Silos skip all of
     * that: they return a point 3.1 above the vehicle, and TWIN_SILO shifts it by -1 or +1 on x
     * depending on ammo parity.
     */
    public Vec3 launchOrigin() {
        int cell = launchCell();
        Vec3 local;

        if (v.kind().silo()) {
            return v.m_20182_().m_82520_(v.kind() == VehicleKind.TWIN_SILO ? v.systems.ammo() % 2 == 0 ? -1 : 1 : 0, 3.1, 0);
        }

        if (v.kind() == VehicleKind.VLS_AA) {
            // A 3-column by 4-row grid. Example: cell 7 gives column 7 % 3 = 1, so x = 0, and row
            // 2, so z = (2 - 1.5) * 0.47 = 0.235.
            local = new Vec3((cell % 3 - 1) * 0.51, 1.4, (cell / 3 - 1.5) * 0.47);
        } else if (v.kind() == VehicleKind.MISSILE_CRUISER) {
            // Two banks of 12 cells, one forward and one aft: cells below 12 sit at z -2.4 and the
            // rest at 3.25. Each bank uses the same 3-by-4 grid.
            int slot = cell % 12;
            local = new Vec3((slot % 3 - 1) * 0.48, 0.82, (cell < 12 ? -2.4 : 3.25) + (slot / 3 - 1.5) * 0.38);
        } else if (v.kind() == VehicleKind.ATGM_CARRIER || v.kind() == VehicleKind.COASTAL_MISSILE) {
            // Alternates rails by ammo parity: ±0.27 for ATGM_CARRIER, ±0.53 for COASTAL_MISSILE.
            // Multiplying elevation by launchProgress makes the point rise as the launcher
            // deploys.
            local = pitched(new Vec3(v.kind() == VehicleKind.ATGM_CARRIER ? v.systems.ammo() % 2 == 0 ? -0.27 : 0.27 : v.systems.ammo() % 2 == 0 ? -0.53 : 0.53,
                    v.kind() == VehicleKind.ATGM_CARRIER ? 1.39 : 1.14, v.kind() == VehicleKind.ATGM_CARRIER ? -0.51 : -0.63), new Vec3(0, 1.10, 0.35),
                    v.elevation() * v.launchProgress());
        } else if (v.kind() == VehicleKind.MORTAR_CARRIER) {
            // Subtracting 55 leaves the tube point unrotated at the fixed elevation of 55 that
            // tick sets for area kinds.
            local = pitched(new Vec3(0, 1.5, -0.24), new Vec3(0, 0.8, 0.25), v.elevation() - 55);
        } else if (v.kind() == VehicleKind.SELF_PROPELLED_HOWITZER) {
            local = pitched(new Vec3(0, 1.2, -2.93), new Vec3(0, 1.2, -0.73), v.elevation());
        } else if (v.kind() == VehicleKind.MLRS || v.kind() == VehicleKind.ROCKET_TRUCK || v.kind() == VehicleKind.TACTICAL_LAUNCHER) {
            // Three rockets per row, with rows alternating on (cell / 3) % 2. MLRS splits two pods
            // at cell 6. Example: MLRS cell 7 gives x = 0 + 0.37 = 0.37 and y = 1.36 + (0 - 0.5) *
            // 0.21 = 1.255.
            local = v.kind() == VehicleKind.TACTICAL_LAUNCHER ? new Vec3(0, 1.16, -0.742)
                    : new Vec3((cell % 3 - 1) * 0.21 + (v.kind() == VehicleKind.MLRS ? cell < 6 ? -0.37 : 0.37 : 0),
                    (v.kind() == VehicleKind.MLRS ? 1.36 : 1.26) + ((cell / 3 % 2) - 0.5) * 0.21,
                    v.kind() == VehicleKind.MLRS ? -0.313 : -0.223);
            Vec3 pivot = new Vec3(0, 1.1, 0.35);
            Vector3f offset = new Vector3f((float) (local.f_82479_ - pivot.f_82479_), (float) (local.f_82480_ - pivot.f_82480_), (float) (local.f_82481_ - pivot.f_82481_));
            offset.rotateX((float) Math.toRadians(v.elevation() * v.launchProgress())).rotateY((float) Math.toRadians(-v.turret()));
            local = pivot.m_82520_(offset.x, offset.y, offset.z);
        } else {
            local = new Vec3(0, v.kind() == VehicleKind.MORTAR_CARRIER ? 1.1 : 1.76, 0);
        }

        // Every non-silo branch ends here. The 0.85 scale and the 180 - yaw turn map the
        // model-space offset onto the vehicle in the world.
        Vector3f rotated = new Vector3f((float) local.f_82479_, (float) local.f_82480_, (float) local.f_82481_).mul(0.85f).rotateY((float) Math.toRadians(180 - v.m_146908_()));
        return v.m_20182_().m_82520_(rotated.x, rotated.y, rotated.z);
    }

    /**
     * Rotates local about pivot: first pitch about X by degrees, then about Y by the negated
     * turret angle. The order matters, because pitching after the yaw would tilt along the wrong
     * axis.
     */
    private Vec3 pitched(Vec3 local, Vec3 pivot, float degrees) {
        Vector3f offset = new Vector3f((float) (local.f_82479_ - pivot.f_82479_), (float) (local.f_82480_ - pivot.f_82480_), (float) (local.f_82481_ - pivot.f_82481_));
        offset.rotateX((float) Math.toRadians(degrees)).rotateY((float) Math.toRadians(-v.turret()));
        return pivot.m_82520_(offset.x, offset.y, offset.z);
    }

    /**
     * Chooses the best candidate within range() by TacticalOrders' ordering. Area kinds skip
     * candidates whose m_20280_ value is under 36. Kinds that are neither area nor vertical also
     * require m_142582_ to hold. Returns null when nothing passes.
     */
    private LivingEntity target() {
        return v.targets(range()).stream()
                .filter(target -> !area() || v.m_20280_(target) >= 36)
                .filter(target -> area() || vertical() || v.m_142582_(target))
                .min(TacticalOrders.comparator(v)).orElse(null);
    }

    /**
     * Casts a block-collider ray that ignores fluids. It goes 5 up for vertical launchers, 3 up
     * for area ones, and otherwise takes a short step toward intended. On a hit, the block and its
     * state are written to persistent data as "BlockedLaunch" for inspection. Returns true only
     * when nothing is hit.
     */
    private boolean clearLaunch(Vec3 intended) {
        Vec3 start = launchOrigin();
        Vec3 end = vertical() ? start.m_82520_(0, 5, 0)
                : area() ? start.m_82520_(0, 3, 0)
                : start.m_82549_(intended.m_82546_(start).m_82541_().m_82490_(2));
        BlockHitResult hit = v.m_9236_().m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, v));
        if (hit.m_6662_() != HitResult.Type.MISS) {
            v.getPersistentData().m_128359_("BlockedLaunch", hit.m_82425_() + " " + v.m_9236_().m_8055_(hit.m_82425_()));
        }
        return hit.m_6662_() == HitResult.Type.MISS;
    }

    /**
     * Checks run in a fixed order, and the first failure sets status and returns false without
     * changing counters. The target is looked up even when a ground marker will take priority.
     */
    public boolean request(boolean singleShot) {
        if (!v.operational() || v.controller() == null || v.controller().phase != BattleControllerBlockEntity.RUNNING) {
            status = "Start or resume the battle first";
            return false;
        }
        if (!v.kind().missileWeapon() && !artillery()) {
            status = "No launcher on this vehicle";
            return false;
        }
        if (reload > 0 || remaining > 0) {
            status = "Launcher busy";
            return false;
        }
        if (v.systems.ammo() <= 0) {
            status = "Empty: bring a service vehicle";
            return false;
        }
        if (v.kind().silo() && !SiloStructure.complete(v)) {
            status = "Shaft casing incomplete";
            return false;
        }

        LivingEntity target = target();
        boolean groundMark = mark != null && v.kind() != VehicleKind.VLS_AA
                && v.kind() != VehicleKind.ATGM_CARRIER && v.kind() != VehicleKind.COASTAL_MISSILE
                && v.kind() != VehicleKind.MISSILE_CRUISER;
        if (groundMark) {
            // Compared as squared values: with range 64, a marker counts only within 4096.
            if (v.m_20183_().m_123331_(mark) > range() * range()) {
                status = "Strike marker out of range";
                return false;
            }
            aimPoint = Vec3.m_82512_(mark);
            aimEntity = null;
        } else if (target != null) {
            aimPoint = target.m_20191_().m_82399_();
            aimEntity = target.m_20148_();
        } else {
            status = "No eligible target";
            return false;
        }
        if (!clearLaunch(aimPoint)) {
            status = "Launch path blocked";
            return false;
        }

        // Example: an MLRS with 5 rounds left arms 5 shots instead of 12. A single shot always
        // arms 1.
        remaining = Math.min(v.systems.ammo(), singleShot ? 1 : salvo());
        warmup = 0;
        spacing = 0;
        status = "Preparing launch";
        v.activeCell(launchCell());
        v.controller().launchWarning(v.m_20183_());
        return true;
    }

    /**
     * Support kinds return after their own routine. Launchers count reload down first, then idle
     * or retry automatic requests, and only then run the warmup and firing sequence below.
     */
    public void tick() {
        if (!v.operational()) {
            return;
        }

        if (v.kind() == VehicleKind.COMMAND_BUNKER) {
            v.launchVisual(0, 0);
            return;
        }
        if (v.kind() == VehicleKind.RECOVERY_VEHICLE) {
            recover();
            return;
        }
        if (v.kind() == VehicleKind.MISSILE_SERVICE) {
            service();
            return;
        }
        if (v.kind() == VehicleKind.LANDING_CRAFT) {
            landing();
            return;
        }
        if (v.kind() == VehicleKind.AMPHIBIOUS_ASSAULT) {
            amphibious();
            return;
        }

        if (reload > 0) {
            reload--;
            // Rounds up to whole seconds: reload 21 shows 2s and reload 20 shows 1s.
            status = "Reloading: " + ((reload + 19) / 20) + "s";
            v.launchVisual(Mth.m_14121_(v.launchProgress(), 0, 0.045f), 3);
            if (v.kind().ship()) {
                v.systems.sail();
            }
            return;
        }
        if (remaining == 0) {
            // Automatic fire retries only on every 10th animation tick. The second remaining check
            // lets a salvo armed just now go straight into the launch sequence in the same tick.
            if (automatic && v.animationClock() % 10 == 0) {
                request(false);
            }
            if (remaining == 0) {
                v.launchVisual(Mth.m_14121_(v.launchProgress(), 0, 0.04f), 0);
                if (v.kind().ship()) {
                    v.systems.sail();
                } else if (!v.kind().stationary()) {
                    v.systems.groundMove();
                }
                return;
            }
        }
        v.m_21573_().m_26573_();

        // Groups as (silo && casing incomplete) || path blocked, and the check runs every tick.
        // Aborting clears the salvo without starting a reload, and ammo is only spent in fire.
        if (v.kind().silo() && !SiloStructure.complete(v) || !clearLaunch(aimPoint)) {
            remaining = 0;
            warmup = 0;
            status = "Launch path or structure blocked";
            return;
        }

        // Visual progress is warmup / preparation, with activity 1 while warming and 2 once ready.
        warmup = Math.min(preparation(), warmup + 1);
        v.launchVisual((float) warmup / preparation(), warmup < preparation() ? 1 : 2);

        Vec3 delta = aimPoint.m_82546_(v.m_20182_());
        // Heading to the aim point from atan2 of the z and x offsets, minus 90 and minus the hull
        // yaw. Each tick the turret is moved toward it through a Mth helper with a step of 4.
        float desiredTurret = (float) Math.toDegrees(Math.atan2(delta.f_82481_, delta.f_82479_)) - 90 - v.m_146908_();
        v.aim(Mth.m_14148_(v.turret(), desiredTurret, 4));
        // Vertical kinds fix 90 and area kinds fix 55. Direct fire uses the height over the
        // horizontal distance, with that distance floored at 0.1.
        v.elevation(vertical() ? 90 : area() ? 55 : (float) Math.toDegrees(Math.atan2(delta.f_82480_, Math.max(0.1, delta.m_165924_()))));

        if (warmup < preparation()) {
            return;
        }

        if (spacing > 0) {
            spacing--;
            return;
        }

        fire();
        remaining--;
        // TWIN_SILO waits 24 ticks between shots and other kinds wait 4. Example: an MLRS takes 30
        // warmup ticks, then fires 12 shots 5 ticks apart, then reloads for 180.
        spacing = v.kind() == VehicleKind.TWIN_SILO ? 24 : 4;

        if (remaining <= 0) {
            remaining = 0;
            reload = reloadTime();
            status = "Reloading";
        }
    }

    /**
     * A beach counts only while advancing toward the last route waypoint and within the 64
     * threshold of it. The ramp lowers only if the shore is also ahead.
     */
    private void landing() {
        boolean beach = v.order() == Types.BattleOrder.ADVANCE
                && !v.route().isEmpty()
                && v.waypointIndex == v.route().size() - 1
                && v.m_20182_().m_82546_(Vec3.m_82539_(v.route().get(v.route().size() - 1))).m_165925_() < 64;

        if (beach && v.systems.shoreAhead()) {
            v.m_20256_(Vec3.f_82478_);
            v.launchVisual(Mth.m_14121_(v.launchProgress(), 1, 0.04f), 4);
            status = v.launchProgress() < 0.99f ? "Lowering landing ramp" : "Unloading at beach";
            // Once the ramp is almost fully down, every 10th animation tick deploys one cargo
            // unit. When cargo is empty, the stored tank goes out over the bow.
            if (v.launchProgress() >= 0.99f && v.animationClock() % 10 == 0) {
                v.systems.deploy(1, true);
                if (v.systems.cargo.isEmpty()) {
                    unloadArmor(true);
                }
            }
            if (v.systems.cargo.isEmpty() && v.combined.bay.isEmpty()) {
                status = "Landing complete";
            }
        } else {
            v.launchVisual(Mth.m_14121_(v.launchProgress(), 0, 0.04f), 0);
            // Sailing resumes only after the ramp is raised again, so the craft does not move with
            // its ramp lowered.
            if (v.launchProgress() <= 0.01f) {
                v.systems.sail();
            }
            status = beach ? "No dry landing at bow" : (v.route().isEmpty() ? "Add a beach waypoint, then Advance" : "Sailing to beach");
        }
    }

    /**
     * The origin is taken before spendAmmo, because launchCell and the twin-silo offset read the
     * current ammo count. If spending fails the method returns, but tick still counts the shot off
     * remaining.
     */
    private void fire() {
        v.activeCell(launchCell());
        Vec3 origin = launchOrigin();
        if (!v.systems.spendAmmo()) {
            return;
        }

        ToyProjectile shell = ZensaZo.PROJECTILE.get().m_20615_(v.m_9236_());
        if (shell == null) {
            return;
        }

        shell.m_5602_(v);
        float damage = switch (v.kind()) {
            case MISSILE_CRUISER, COASTAL_MISSILE -> 42;
            case VLS_AA -> 22;
            case TWIN_SILO, MISSILE_SILO, TACTICAL_LAUNCHER -> 65;
            case ATGM_CARRIER -> 38;
            case SELF_PROPELLED_HOWITZER -> 30;
            case MORTAR_CARRIER -> 16;
            default -> 15;
        };
        // Area kinds get 2.3 for the last argument, ATGM_CARRIER gets 0.5 and every other kind
        // gets 3.
        shell.configure(v, area(), damage, area() ? 2.3 : v.kind() == VehicleKind.ATGM_CARRIER ? 0.5 : 3);
        shell.m_146884_(origin);

        Vec3 destination = aimPoint;
        // The stored UUID is resolved only on a server level, and only if it is still a living
        // enemy. Otherwise the missile flies to the stored point with no direct target.
        LivingEntity directTarget = aimEntity != null && v.m_9236_() instanceof ServerLevel server
                && server.m_8791_(aimEntity) instanceof LivingEntity living && v.enemy(living) ? living : null;
        if (area()) {
            // Adds a uniform offset in ±scatter/2 on x and z: ±0.5 for artillery and ±1.75 for
            // rockets.
            double scatter = artillery() ? 1 : 3.5;
            destination = destination.m_82520_((v.m_217043_().m_188500_() - 0.5) * scatter, 0, (v.m_217043_().m_188500_() - 0.5) * scatter);
            shell.setStyle(artillery() ? ProjectileStyle.SHELL : ProjectileStyle.MLRS_ROCKET);
            shell.lobAt(destination, artillery() ? 45 : 38);
        } else {
            boolean air = directTarget != null && Targeting.airborne(directTarget);
            // The first match wins: ATGM_CARRIER, then VLS_AA or an airborne target, then silo or
            // tactical, and otherwise a cruise missile.
            ProjectileStyle style = v.kind() == VehicleKind.ATGM_CARRIER ? ProjectileStyle.AT_MISSILE
                    : v.kind() == VehicleKind.VLS_AA || air ? ProjectileStyle.AA_MISSILE
                    : v.kind().silo() || v.kind() == VehicleKind.TACTICAL_LAUNCHER ? ProjectileStyle.TACTICAL_MISSILE
                    : ProjectileStyle.CRUISE_MISSILE;
            shell.missile(style, destination, directTarget, vertical());
        }
        v.m_9236_().m_7967_(shell);
        v.fired();
        if (v.m_9236_() instanceof ServerLevel server) {
            server.m_8767_(ParticleTypes.f_123796_, shell.m_20185_(), shell.m_20186_(), shell.m_20189_(), vertical() ? 8 : 3, 0.15, 0.05, 0.15, 0.015);
        }
    }

    /**
     * Moves every tick but resupplies only on every 30th. Each friendly missile vehicle nearby
     * gets up to 2 rounds, capped by stock and by its missing ammo. Example: with stock 3 and two
     * vehicles each missing 5, the first gets 2 and the second 1.
     */
    private void service() {
        v.systems.groundMove();
        if (++serviceTicks % 30 != 0) {
            return;
        }
        boolean help = false;
        for (DioramaVehicleEntity target : v.m_9236_().m_6443_(DioramaVehicleEntity.class, v.m_20191_().m_82400_(6),
                candidate -> v.systems.friendly(candidate) && candidate.kind().missileWeapon())) {
            int amount = Math.min(2, Math.min(v.systems.stock(), target.kind().ammo - target.systems.ammo()));
            if (amount > 0 && v.systems.spendStock(amount)) {
                target.systems.resupply(amount);
                help = true;
                v.aim(v.systems.relativeAim(target));
            }
        }
        v.launchVisual(help ? 1 : 0, help ? 4 : 0);
    }

    /**
     * Looks at same-team, same-battle ground vehicles that are not stationary: destroyed ones, or
     * operational ones with lost health or damaged enabled components. It serves the nearest by
     * m_20280_. If it is beyond 16, the vehicle paths toward it every 10 ticks unless holding.
     */
    private void recover() {
        List<DioramaVehicleEntity> damaged = v.m_9236_().m_6443_(DioramaVehicleEntity.class, v.m_20191_().m_82400_(12),
                entity -> entity != v && v.sameBattle(entity) && entity.armyTeam() == v.armyTeam()
                        && !entity.isAircraft() && !entity.kind().stationary() && !entity.kind().ship()
                        && (entity.battleState() == Types.BattleState.DESTROYED
                        || entity.operational() && (entity.m_21223_() < entity.m_21233_()
                        || entity.components.enabled() && entity.components.damaged()))
        );
        DioramaVehicleEntity target = damaged.stream().min(Comparator.comparingDouble(v::m_20280_)).orElse(null);
        if (target == null || v.systems.stock() == 0) {
            v.launchVisual(0, 0);
            v.systems.groundMove();
            return;
        }

        if (v.m_20280_(target) > 16) {
            if (v.order() != Types.BattleOrder.HOLD && v.animationClock() % 10 == 0) {
                v.m_21573_().m_5624_(target, 1);
            }
            return;
        }

        v.m_21573_().m_26573_();
        v.aim(v.systems.relativeAim(target));
        v.launchVisual(Math.min(1, ++serviceTicks / 80f), 4);
        // After 80 ticks in range, a repair costs 5 stock and heals 15 for an operational vehicle.
        // A destroyed one costs 30 and returns to COMBAT at 35% of max health.
        if (serviceTicks >= 80 && v.systems.spendStock(target.operational() ? 5 : 30)) {
            if (!target.operational()) {
                target.setBattleState(Types.BattleState.COMBAT);
                target.m_21153_(target.m_21233_() * 0.35f);
            } else {
                target.m_5634_(15);
            }
            target.components.repair();
            serviceTicks = 0;
            status = "Vehicle repaired";
        }
    }

    /**
     * Afloat, the vehicle steers on its own toward the systems destination and holds to the
     * waterline. On land it falls back to groundMove.
     */
    private void amphibious() {
        boolean afloat = v.systems.afloat() || v.m_20069_();
        v.m_20242_(afloat);
        if (afloat) {
            Vec3 destination = v.systems.destination();
            Vec3 delta = destination.m_82546_(v.m_20182_());
            BlockPos cursor = v.m_20183_();
            // Climbs through stacked water blocks to the top one. The waterline is that block's y,
            // plus its fluid height, plus 0.1.
            while (v.m_9236_().m_6425_(cursor.m_7494_()).m_205070_(FluidTags.f_13131_)) {
                cursor = cursor.m_7494_();
            }
            double waterline = cursor.m_123342_() + v.m_9236_().m_6425_(cursor).m_76155_(v.m_9236_(), cursor) + 0.1;
            if (delta.m_165925_() > 1) {
                float yaw = (float) Math.toDegrees(Math.atan2(delta.f_82481_, delta.f_82479_)) - 90;
                v.m_146922_(Mth.m_14148_(v.m_146908_(), yaw, 3));
            }
            // Horizontal speed is 0.08 of the offset, clamped to ±0.14. Vertical speed chases the
            // waterline within -0.06..0.15. If that box is not free, the vehicle rises 0.18
            // instead.
            Vec3 motion = new Vec3(Mth.m_14008_(delta.f_82479_ * 0.08, -0.14, 0.14), Mth.m_14008_(waterline - v.m_20186_(), -0.06, 0.15), Mth.m_14008_(delta.f_82481_ * 0.08, -0.14, 0.14));
            if (!v.m_9236_().m_45756_(v, v.m_20191_().m_82383_(motion))) {
                motion = new Vec3(0, 0.18, 0);
            }
            v.m_6478_(MoverType.SELF, motion);
            v.m_20256_(Vec3.f_82478_);
        } else {
            v.systems.groundMove();
        }

        // Every 12th animation tick it fires one tracer at a target that passes m_142582_, but
        // only if ammo can be spent.
        if (v.animationClock() % 12 == 0) {
            LivingEntity target = target();
            if (target != null && v.m_142582_(target) && v.systems.spendAmmo()) {
                ToyProjectile bullet = ZensaZo.PROJECTILE.get().m_20615_(v.m_9236_());
                bullet.m_5602_(v);
                bullet.configure(v, false, 3, 0);
                bullet.setStyle(ProjectileStyle.TRACER);
                bullet.m_146884_(v.m_20182_().m_82520_(0, 1, 0));
                Vec3 direction = target.m_20191_().m_82399_().m_82546_(bullet.m_20182_()).m_82541_();
                bullet.m_6686_(direction.f_82479_, direction.f_82480_, direction.f_82481_, 1.5f, 1);
                v.m_9236_().m_7967_(bullet);
                v.aim(v.systems.relativeAim(target));
                v.fired();
            }
        }

        if (!afloat && v.order() == Types.BattleOrder.ADVANCE && !v.route().isEmpty()
                && v.m_20182_().m_82546_(Vec3.m_82539_(v.route().get(v.route().size() - 1))).m_165925_() < 9) {
            v.systems.deploy();
            v.launchVisual(1, 4);
        }
    }

    /**
     * Only a LANDING_CRAFT in SETUP with an empty bay can load. It takes the first nearby armor
     * vehicle in SETUP that has the same owner, battle, generation and team and empty cargo. The
     * vehicle is serialized without its UUID and removed, so at most one is loaded per call.
     */
    public int loadArmor() {
        if (v.kind() != VehicleKind.LANDING_CRAFT || !v.combined.bay.isEmpty() || v.battleState() != Types.BattleState.SETUP) {
            return 0;
        }
        for (DioramaVehicleEntity tank : v.m_9236_().m_6443_(DioramaVehicleEntity.class, v.m_20191_().m_82400_(7),
                candidate -> candidate != v && candidate.kind().armor() && candidate.battleState() == Types.BattleState.SETUP
                        && Objects.equals(candidate.owner, v.owner) && Objects.equals(candidate.battleId, v.battleId)
                        && candidate.generation == v.generation && candidate.armyTeam() == v.armyTeam() && candidate.systems.cargo.isEmpty())) {
            CompoundTag stored = new CompoundTag();
            tank.m_20223_(stored);
            stored.m_128473_("UUID");
            v.combined.bay.add(stored);
            tank.m_146870_();
            v.systems.updateRoster();
            return 1;
        }
        return 0;
    }

    public int unloadArmor() {
        return unloadArmor(false);
    }

    /**
     * Respawns the first stored tank from its tag. The UUID, BattleId and Controller keys are
     * removed and rebound to this craft's controller. If no spot is found, the spawned entity is
     * discarded and the bay keeps the tag, so a retry is possible.
     */
    public int unloadArmor(boolean overBow) {
        if (v.kind() != VehicleKind.LANDING_CRAFT || v.combined.bay.isEmpty() || !(v.m_9236_() instanceof ServerLevel server)) {
            return 0;
        }
        CompoundTag data = v.combined.bay.get(0).m_6426_();
        data.m_128473_("UUID");
        data.m_128473_("BattleId");
        data.m_128473_("Controller");
        Entity spawned = EntityType.m_20645_(data, server, entity -> entity);
        if (!(spawned instanceof DioramaVehicleEntity tank) || !tank.kind().armor()) {
            return 0;
        }
        if (overBow) {
            if (!v.systems.placeAtBow(tank)) {
                tank.m_146870_();
                return 0;
            }
            tank.setOwner(v.owner);
            tank.setArmyTeam(v.armyTeam());
            tank.setBattleState(Types.BattleState.SETUP);
            tank.setOrder(Types.BattleOrder.ADVANCE);
            tank.route().clear();
            if (v.controller() != null) {
                tank.bind(v.controller());
            }
            server.m_7967_(tank);
            if (v.operational()) {
                tank.activate();
            }
            v.combined.bay.clear();
            v.systems.updateRoster();
            return 1;
        }
        // Searches rings of radius 3 to 7 at 16 angles 22.5 degrees apart, at heights +1 down to
        // -2. A spot is accepted when the tank's box is free, the box 0.15 lower is not free (so
        // there is ground beneath) and the fluid at that block is empty. Example: sample 4 gives
        // angle π/2, which places the tank +radius on x.
        for (int radius = 3; radius <= 7; radius++) {
            for (int sample = 0; sample < 16; sample++) {
                for (int vertical = 1; vertical >= -2; vertical--) {
                    double angle = sample * Math.PI / 8;
                    BlockPos pos = BlockPos.m_274446_(v.m_20182_().m_82520_(Math.sin(angle) * radius, vertical, Math.cos(angle) * radius));
                    tank.m_146884_(Vec3.m_82539_(pos));
                    if (server.m_45756_(tank, tank.m_20191_()) && !server.m_45756_(tank, tank.m_20191_().m_82386_(0, -0.15, 0))
                            && server.m_6425_(pos).m_76178_()) {
                        tank.setOwner(v.owner);
                        tank.setArmyTeam(v.armyTeam());
                        tank.setBattleState(Types.BattleState.SETUP);
                        if (v.controller() != null) {
                            tank.bind(v.controller());
                        }
                        server.m_7967_(tank);
                        if (v.operational()) {
                            tank.activate();
                        }
                        v.combined.bay.clear();
                        v.systems.updateRoster();
                        v.launchVisual(1, 4);
                        return 1;
                    }
                }
            }
        }
        tank.m_146870_();
        return 0;
    }

    /**
     * Missile vehicles of the same battle, team and owner. 2304 is 48 squared, matching the search
     * box. Sorting by UUID string keeps the order stable, so selected points at the same launcher
     * across calls.
     */
    private List<DioramaVehicleEntity> linked() {
        return v.m_9236_().m_6443_(DioramaVehicleEntity.class, v.m_20191_().m_82400_(48),
                        candidate -> candidate != v && candidate.kind().missileWeapon() && v.sameBattle(candidate)
                                && candidate.armyTeam() == v.armyTeam()
                                && Objects.equals(candidate.owner, v.owner) && v.m_20280_(candidate) <= 2304)
                .stream().sorted(Comparator.comparing(candidate -> candidate.m_20148_().toString())).toList();
    }

    /**
     * Only a command bunker coordinates. It fires either every linked launcher or only the one at
     * floorMod(selected, count), first passing on its marker. Returns how many requests succeeded,
     * and 0 when none are linked.
     */
    public int coordinate(boolean allLaunchers) {
        if (v.kind() != VehicleKind.COMMAND_BUNKER) {
            return 0;
        }
        List<DioramaVehicleEntity> launchers = linked();
        int launched = 0;
        for (int i = 0; i < launchers.size(); i++) {
            if (!allLaunchers && i != Math.floorMod(selected, launchers.size())) {
                continue;
            }
            DioramaVehicleEntity launcher = launchers.get(i);
            if (mark != null) {
                launcher.missiles.mark = mark;
            }
            if (launcher.missiles.request(false)) {
                launched++;
            }
        }
        return launched;
    }

    /**
     * Unknown keys return without a message. Every other key, m_next included, sends the resulting
     * status to the player.
     */
    public void action(String key, ServerPlayer player) {
        switch (key) {
            case "m_auto" -> {
                automatic = !automatic;
                if (v.kind() == VehicleKind.COMMAND_BUNKER) {
                    for (DioramaVehicleEntity launcher : linked()) {
                        launcher.missiles.automatic = automatic;
                    }
                }
                status = automatic ? "Automatic fire enabled" : "Manual fire enabled";
            }
            case "m_single" -> request(true);
            case "m_salvo" -> request(false);
            case "m_clear" -> {
                mark = null;
                status = "Strike marker cleared";
            }
            case "m_next" -> selected++;
            case "m_selected", "m_all" -> status = "Launch orders accepted: " + coordinate(key.equals("m_all"));
            case "m_load" -> status = "Tanks loaded: " + loadArmor();
            case "m_unload" -> status = "Tanks deployed: " + unloadArmor();
            default -> {
                return;
            }
        }
        player.m_5661_(Component.m_237113_(status), true);
    }

    /**
     * While a salvo is armed it shows the countdown in seconds to one decimal, so 45 ticks shows
     * "4.5s".
     */
    public String status() {
        return remaining > 0 ? "Launch in " + String.format(java.util.Locale.ROOT, "%.1f", countdown() / 20f) + "s"
                : reload > 0 ? "Reloading: " + ((reload + 19) / 20) + "s" : status;
    }

    public void menu(CompoundTag data) {
        data.m_128359_("LaunchStatus", status());
        data.m_128379_("Automatic", automatic);
        data.m_128405_("MissileKind", v.kind().ordinal());
        data.m_128379_("SiloComplete", !v.kind().silo() || SiloStructure.complete(v));
        data.m_128359_("StrikeMarker", mark == null ? "None" : mark.m_123344_());
        List<DioramaVehicleEntity> launchers = linked();
        data.m_128405_("LinkedLaunchers", launchers.size());
        // floorMod maps the ever-growing selected counter onto the current list, which is
        // empty-safe because of the isEmpty check.
        data.m_128359_("SelectedLauncher", launchers.isEmpty() ? "None" : launchers.get(Math.floorMod(selected, launchers.size())).kind().label);
    }

    public void save(CompoundTag data) {
        data.m_128405_("ActiveCell", v.activeCell());
        data.m_128379_("LauncherAutomatic", automatic);
        data.m_128379_("SiloBuilt", siloBuilt);
        if (mark != null) {
            data.m_128356_("StrikeMarker", mark.m_121878_());
        }
        data.m_128405_("LaunchWarmup", warmup);
        data.m_128405_("LaunchRemaining", remaining);
        data.m_128405_("LaunchSpacing", spacing);
        data.m_128405_("LaunchReload", reload);
        data.m_128405_("ServiceTicks", serviceTicks);
        data.m_128405_("SelectedLauncher", selected);
        data.m_128350_("LaunchProgress", v.launchProgress());
        data.m_128405_("LaunchActivity", v.launchActivity());
        if (aimPoint != null) {
            data.m_128347_("StrikeX", aimPoint.f_82479_);
            data.m_128347_("StrikeY", aimPoint.f_82480_);
            data.m_128347_("StrikeZ", aimPoint.f_82481_);
        }
        if (aimEntity != null) {
            data.m_128362_("StrikeEntity", aimEntity);
        }
    }

    /**
     * Every counter is clamped to the range its own code produces. Automatic defaults to true when
     * the key is absent.
     */
    public void load(CompoundTag data) {
        v.activeCell(Mth.m_14045_(data.m_128451_("ActiveCell"), 0, 23));
        automatic = !data.m_128441_("LauncherAutomatic") || data.m_128471_("LauncherAutomatic");
        siloBuilt = data.m_128471_("SiloBuilt");
        mark = data.m_128441_("StrikeMarker") ? BlockPos.m_122022_(data.m_128454_("StrikeMarker")) : null;
        warmup = Mth.m_14045_(data.m_128451_("LaunchWarmup"), 0, 60);
        remaining = Mth.m_14045_(data.m_128451_("LaunchRemaining"), 0, 12);
        spacing = Mth.m_14045_(data.m_128451_("LaunchSpacing"), 0, 24);
        reload = Mth.m_14045_(data.m_128451_("LaunchReload"), 0, 600);
        serviceTicks = Mth.m_14045_(data.m_128451_("ServiceTicks"), 0, 80);
        selected = Math.max(0, data.m_128451_("SelectedLauncher"));
        v.launchVisual(Mth.m_14036_(data.m_128457_("LaunchProgress"), 0, 1), Mth.m_14045_(data.m_128451_("LaunchActivity"), 0, 4));
        aimPoint = data.m_128441_("StrikeX") ? new Vec3(data.m_128459_("StrikeX"), data.m_128459_("StrikeY"), data.m_128459_("StrikeZ")) : null;
        aimEntity = data.m_128403_("StrikeEntity") ? data.m_128342_("StrikeEntity") : null;
        // An armed salvo with no aim point is cancelled, because tick and fire read aimPoint.
        if (aimPoint == null) {
            remaining = 0;
        }
    }
}
