/*
 * Keeps one vehicle's ammunition, support stock and stored infantry cargo, and runs its per-tick
 * behavior. tick branches on the vehicle kind: helicopters follow waypoints or circle the anchor,
 * supply trucks resupply nearby friendlies and drive, and armed kinds pick a target, turn toward
 * it and fire when cooldown and aim allow, otherwise driving toward destination(). Ships also call
 * sail, which holds the hull at the water surface and rejects moves whose bow leaves water or
 * whose box collides. loadSquad and deploy move infantry between the world and the cargo list as
 * saved tags, and save and load persist this state together with the vehicle's other subsystems.
 */
package com.zensazo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;

/** Vehicle logistics, weapons, cargo and movement behaviors shared by every vehicle class. */
public final class VehicleSystems {
    private final DioramaVehicleEntity vehicle;
    /**
     * Saved tags of loaded infantry. loadSquad and load cap the size at the kind's capacity,
     * deploy removes entries as men are spawned, and the size is pushed to the vehicle's crew
     * count.
     */
    public final List<CompoundTag> cargo = new ArrayList<>();
    /**
     * -1 is a sentinel for a full magazine, so ammo() reports the kind's ammo value until the
     * first shot or resupply stores a real count; load restores -1 when the tag has no VehicleAmmo
     * key.
     */
    private int ammunition = -1;
    /**
     * Stock used by support() and spendStock; load clamps it to 0..200 and falls back to 200.
     */
    private int stock = 200;

    /** Spends one round of ammunition. Returns false once the magazine is exhausted. */
    public boolean spendAmmo() {
        // Reads through ammo() so the -1 sentinel becomes the kind's full count before the
        // decrement: a fresh vehicle whose kind has ammo 40 stores 39 after one call.
        if (ammo() <= 0) return false;
        ammunition = ammo() - 1;
        return true;
    }

    /** Spends support-vehicle repair/rearm stock. Returns false when the truck is exhausted. */
    public boolean spendStock(int cost) {
        // Spends nothing and reports failure when the cost is more than what remains.
        if (stock < cost) return false;
        stock -= cost;
        return true;
    }

    public VehicleSystems(DioramaVehicleEntity vehicle) { this.vehicle = vehicle; }
    public int ammo() { return ammunition < 0 ? vehicle.kind().ammo : ammunition; }
    public int stock() { return stock; }
    public int resupply(int amount) {
        // Takes only what fits in the magazine: with kind ammo 40, current 35 and amount 10, taken
        // is 5; a negative amount takes nothing.
        int taken = Math.min(Math.max(0, amount), Math.max(0, vehicle.kind().ammo - ammo()));
        ammunition = ammo() + taken;
        // The remainder passes on, first to the guards and then whatever they leave to the defense
        // rearm. The sum of all three is returned, which support() subtracts from its stock.
        int guardRefill = vehicle.guards.resupply(amount - taken);
        return taken + guardRefill + vehicle.defense.rearm(amount - taken - guardRefill);
    }

    public boolean friendly(Entity e) {
        // A friendly is any other BattleActor in the same battle and on the same army team that is
        // still operational; the vehicle itself is excluded.
        return e != vehicle && e instanceof BattleActor actor && vehicle.sameBattle(e) &&
                actor.armyTeam() == vehicle.armyTeam() && actor.operational();
    }

    public boolean radarCoverage() {
        // The entity search uses the vehicle's box grown by 24. The distance check against 24 * 24
        // then drops radars that lie in the box corners but outside that radius.
        return vehicle.m_9236_().m_6443_(DioramaVehicleEntity.class, vehicle.m_20191_().m_82400_(24),
                e -> friendly(e) && e.kind() == VehicleKind.RADAR_TRAILER).stream()
                .anyMatch(radar -> vehicle.m_20280_(radar) <= 24 * 24);
    }

    public double detectionRange() {
        // Depends on VehicleKind declaration order: every kind declared at or after
        // ATTACK_HELICOPTER takes its range from the combined subsystem, so reordering the enum
        // changes which kinds reach the switch.
        if (vehicle.kind().ordinal() >= VehicleKind.ATTACK_HELICOPTER.ordinal()) return vehicle.combined.range();
        return switch (vehicle.kind()) {
            case ARTILLERY -> 54;
            case DESTROYER, BATTLESHIP -> 56;
            // Air-defense kinds reach 48 with a nearby friendly radar trailer or searchlight
            // support, and 28 without either.
            case AA_GUN, MISSILE_TRUCK ->
                (radarCoverage() || Detection.searchlightSupport(vehicle)) ? 48 : 28;
            case JEEP, GUN_NEST, BUNKER -> 24;
            default -> 0;
        };
    }

    public void tick() {
        VehicleKind kind = vehicle.kind();
        // Helicopters and radar trailers return before any targeting, so neither of them fires
        // here; supply trucks only support and drive.
        if (kind == VehicleKind.HELICOPTER) { helicopter(); return; }
        if (kind == VehicleKind.RADAR_TRAILER) return;
        if (kind == VehicleKind.SUPPLY_TRUCK) { support(); groundMove(); return; }
        // Artillery skips targets within distance 36 but needs no line of sight, while every other
        // kind must pass the visibility check. Submerged vehicles can only be picked by a
        // destroyer within 24 * 24, and bunkers only shoot within 65 degrees of their heading.
        // Among the rest, the lowest TacticalOrders rank wins, then airborne targets for AA guns
        // and missile trucks, then the nearest.
        LivingEntity target = vehicle.targets(detectionRange()).stream()
                .filter(e -> kind != VehicleKind.ARTILLERY || vehicle.m_20280_(e) >= 36)
                .filter(e -> kind == VehicleKind.ARTILLERY || vehicle.m_142582_(e))
                .filter(e -> !(e instanceof DioramaVehicleEntity sub) || !sub.submerged() ||
                        (kind == VehicleKind.DESTROYER && vehicle.m_20280_(e) < 24 * 24))
                .filter(e -> kind != VehicleKind.BUNKER || Math.abs(relativeAim(e)) < 65)
                .min(Comparator.<LivingEntity>comparingInt(e -> TacticalOrders.rank(vehicle, e))
                        .thenComparingInt(e -> (kind == VehicleKind.AA_GUN || kind == VehicleKind.MISSILE_TRUCK)
                                && Targeting.airborne(e) ? 0 : 1)
                        .thenComparingDouble(vehicle::m_20280_))
                .orElse(null);
        // A vehicle with no target, an empty magazine, or a crew weapon with empty cargo drives
        // toward destination() if it is mobile; ships skip this and move in sail below.
        if (target == null || ammo() <= 0 || (kind.crewWeapon() && cargo.isEmpty()))
        { if (!kind.stationary() && !kind.ship()) groundMove(); }
        else {
            // Stops ground pathing while engaging, through the same call groundMove makes on
            // arrival.
            vehicle.m_21573_().m_26573_();
            float desiredTurret = relativeAim(target);
            // The turret turns by at most 8 degrees per tick for AA guns and 3 for every other
            // kind.
            vehicle.aim(Mth.m_14148_(vehicle.turret(), desiredTurret, kind == VehicleKind.AA_GUN ? 8 : 3));
            // Artillery uses a fixed 30 degrees. Other kinds use atan2 of the height gap (target
            // box centre minus vehicle Y minus .9) over the horizontal distance, floored at .01: a
            // gap of 3.1 at 10 blocks gives about 17 degrees.
            float desiredElevation = kind == VehicleKind.ARTILLERY ? 30 :
                    (float) Math.toDegrees(Math.atan2(target.m_20191_().m_82399_().f_82480_ - vehicle.m_20186_() - .9,
                            Math.max(.01, target.m_20182_().m_82546_(vehicle.m_20182_()).m_165924_())));
            vehicle.elevation(desiredElevation);
            // AA guns fire in bursts: with the clock modulo 80, ticks 0 to 47 allow fire and ticks
            // 48 to 79 pause. Other kinds are not gated.
            boolean autoBurst = kind != VehicleKind.AA_GUN || vehicle.animationClock() % 80 < 48;
            // Fires only when the cooldown has reached zero and the turret is within 10 degrees of
            // the desired bearing.
            if (vehicle.cooldown == 0 && autoBurst && Math.abs(Mth.m_14177_(desiredTurret - vehicle.turret())) < 10) {
                fire(target);
                ammunition = ammo() - 1;
            }
        }
        if (kind.ship()) sail();
        if (vehicle.m_21223_() < vehicle.m_21233_() * .4 && vehicle.animationClock() % 8 == 0)
            ((ServerLevel) vehicle.m_9236_()).m_8767_(ParticleTypes.f_123762_, vehicle.m_20185_(),
                    vehicle.m_20186_() + 1, vehicle.m_20189_(), 2, .15, .15, .15, 0.0);
    }

    public float relativeAim(LivingEntity e) {
        // Turns the atan2(dz, dx) bearing into a yaw by subtracting 90, then wraps its difference
        // from the vehicle's yaw into -180..180. A target straight along +z gives a bearing of 90
        // and a world yaw of 0.
        float worldYaw = (float) Math.toDegrees(Math.atan2(e.m_20189_() - vehicle.m_20189_(),
                e.m_20185_() - vehicle.m_20185_())) - 90;
        return Mth.m_14177_(worldYaw - vehicle.m_146908_());
    }

    private void fire(LivingEntity target) {
        VehicleKind kind = vehicle.kind();
        // A destroyer drops a depth charge on a submerged vehicle instead of shooting at it
        // directly.
        boolean depthCharge = kind == VehicleKind.DESTROYER && target instanceof DioramaVehicleEntity sub && sub.submerged();
        boolean air = Targeting.airborne(target);
        // Artillery always lobs, and ships lob at targets that are not airborne.
        boolean lob = kind == VehicleKind.ARTILLERY || (kind.ship() && !air);
        float damage = switch (kind) {
            case ARTILLERY -> 28;
            case AA_GUN -> air ? 7 : 2;
            case MISSILE_TRUCK -> 24;
            case DESTROYER -> air ? 7 : 26;
            case BATTLESHIP -> air ? 7 : 40;
            default -> 3;
        };
        // The reload becomes the vehicle's cooldown. Missile trucks reload in 65 instead of 90
        // with radar coverage, and ships reload far faster against air targets.
        int reload = switch (kind) {
            case ARTILLERY -> 110;
            case AA_GUN -> 5;
            case MISSILE_TRUCK -> radarCoverage() ? 65 : 90;
            case BATTLESHIP -> air ? 10 : 100;
            case DESTROYER -> air ? 10 : 70;
            default -> 8;
        };
        ToyProjectile shell = ZensaZo.PROJECTILE.get().m_20615_(vehicle.m_9236_());
        // If the projectile cannot be created, nothing spawns and the cooldown stays unchanged.
        if (shell == null) return;
        shell.m_5602_(vehicle);
        shell.configure(vehicle, lob, damage, lob ? 2.7 : kind == VehicleKind.MISSILE_TRUCK ? 1.4 : .25);
        // Muzzle height above the vehicle position: .55 for gun nests, 1.15 for ships, .9
        // otherwise.
        Vec3 origin = vehicle.m_20182_().m_82520_(0, kind == VehicleKind.GUN_NEST ? .55 :
                kind.ship() ? 1.15 : .9, 0);
        shell.m_146884_(origin);
        // Lobbed shells and depth charges are aimed at the target's box centre with lobAt. Direct
        // fire uses a normalized vector from the muzzle, with speed .85 for missiles and 1.6
        // otherwise.
        if (depthCharge) { shell.setStyle(ProjectileStyle.DEPTH_CHARGE); shell.lobAt(target.m_20191_().m_82399_(), 28); }
        else if (lob) shell.lobAt(target.m_20191_().m_82399_(), 45);
        else {
            Vec3 aim = target.m_20191_().m_82399_().m_82546_(origin).m_82541_();
            shell.m_6686_(aim.f_82479_, aim.f_82480_, aim.f_82481_,
                    kind == VehicleKind.MISSILE_TRUCK ? .85f : 1.6f, 0);
        }
        // Missiles also receive the target for guidance after launch.
        if (kind == VehicleKind.MISSILE_TRUCK) shell.guide(target);
        vehicle.m_9236_().m_7967_(shell); vehicle.fired(); vehicle.cooldown = reload;
    }

    /**
     * Checked in priority order: a command-group destination, HOLD (stay put), DEFEND (anchor),
     * FOLLOW, waypoints, then the nearest ground enemy.
     */
    public Vec3 destination() {
        if (vehicle.getPersistentData().m_128441_("CommandDestination"))
            return CommandGroups.destination(vehicle, vehicle.m_20182_());
        if (vehicle.order() == Types.BattleOrder.HOLD) return vehicle.m_20182_();
        if (vehicle.order() == Types.BattleOrder.DEFEND) return vehicle.anchor();
        // Leaders must be friendly, grounded and not following themselves, which keeps followers
        // from chasing each other. Within distance 9 of the nearest leader the vehicle stays where
        // it is; with no leader it returns to the anchor.
        if (vehicle.order() == Types.BattleOrder.FOLLOW)
            return vehicle.m_9236_().m_6443_(LivingEntity.class, vehicle.m_20191_().m_82400_(32),
                            e -> friendly(e) && e instanceof BattleActor actor &&
                                    actor.order() != Types.BattleOrder.FOLLOW && !Targeting.airborne(e)).stream()
                    .min(Comparator.comparingDouble(vehicle::m_20280_))
                    .map(e -> vehicle.m_20280_(e) > 9 ? e.m_20182_() : vehicle.m_20182_())
                    .orElse(vehicle.anchor());
        // The index is clamped to the last waypoint. It advances when the horizontal distance
        // measure drops below 2, so the final waypoint is held rather than looped.
        if (!vehicle.waypoints.isEmpty()) {
            Vec3 dest = Vec3.m_82539_(vehicle.waypoints.get(
                    Math.min(vehicle.waypointIndex, vehicle.waypoints.size() - 1)));
            if (vehicle.m_20182_().m_82546_(dest).m_165925_() < 2 &&
                    vehicle.waypointIndex < vehicle.waypoints.size() - 1) vehicle.waypointIndex++;
            return dest;
        }
        // With no orders or waypoints, heads for the nearest non-airborne enemy within 56, else
        // back to the anchor.
        return vehicle.targets(56).stream().filter(e -> !Targeting.airborne(e))
                .min(Comparator.comparingDouble(vehicle::m_20280_)).map(Entity::m_20182_).orElse(vehicle.anchor());
    }

    public void groundMove() {
        // Replans only every tenth tick, so the other ticks keep the current path.
        if (vehicle.animationClock() % 10 != 0) return;
        Vec3 destination = destination();
        // Within distance 2 of the destination, stops pathing instead of issuing a move.
        if (vehicle.m_20182_().m_82557_(destination) > 2) GroundTactics.move(vehicle, destination);
        else vehicle.m_21573_().m_26573_();
    }

    private void support() {
        // Runs every twentieth tick, and not at all when stock is exhausted.
        if (vehicle.animationClock() % 20 != 0 || stock <= 0) return;
        for (LivingEntity e : vehicle.m_9236_().m_6443_(LivingEntity.class, vehicle.m_20191_().m_82400_(7), this::friendly)) {
            if (stock <= 0) break;
            int spent = 0;
            // Infantry can take up to 12 stock at once, and their resupply return is the amount
            // charged.
            if (e instanceof ArmyManEntity man) spent = man.resupply(Math.min(12, stock));
            if (e instanceof DioramaVehicleEntity ally) {
                // A damaged vehicle is healed by up to 4 for a cost of 1 stock, then rearmed with
                // what remains, capped at 4. With stock 3: heal 3, spent 1, then resupply min(4,
                // 2).
                if (ally.m_21223_() < ally.m_21233_()) { ally.m_5634_(Math.min(4, stock)); spent++; }
                if (stock > spent) spent += ally.systems.resupply(Math.min(4, stock - spent));
            }
            stock -= spent;
            if (spent > 0) ((ServerLevel) vehicle.m_9236_()).m_8767_(ParticleTypes.f_123748_,
                    e.m_20185_(), e.m_20186_() + .5, e.m_20189_(), 2, .1, .1, .1, 0);
        }
    }

    public int loadSquad() {
        // Loading works only during SETUP and only for kinds that carry troops; candidates must
        // match the vehicle's owner, team, battle id and generation.
        if (vehicle.kind().capacity() == 0 || vehicle.battleState() != Types.BattleState.SETUP) return 0;
        int loaded = 0;
        for (ArmyManEntity man : vehicle.m_9236_().m_6443_(ArmyManEntity.class, vehicle.m_20191_().m_82400_(5),
                candidate -> candidate.battleState() == Types.BattleState.SETUP &&
                        Objects.equals(candidate.placer, vehicle.owner) &&
                        candidate.armyTeam() == vehicle.armyTeam() &&
                        Objects.equals(candidate.battleId, vehicle.battleId) &&
                        candidate.generation == vehicle.generation)) {
            if (cargo.size() >= vehicle.kind().capacity()) break;
            CompoundTag tag = new CompoundTag();
            // The man is saved into a tag without its UUID and then removed from the world, so the
            // stored tag is the only copy.
            man.m_20223_(tag);
            tag.m_128473_("UUID");
            cargo.add(tag);
            man.m_146870_();
            loaded++;
        }
        updateRoster();
        return loaded;
    }

    public int deploy() {
        return deploy(Integer.MAX_VALUE, false);
    }

    public int deploy(int maximum, boolean bowExit) {
        if (!(vehicle.m_9236_() instanceof ServerLevel level) || cargo.isEmpty() || vehicle.airborne()) return 0;
        int deployed = 0;
        // Walks backward so that cargo.remove(i) never shifts entries not yet visited; the most
        // recently loaded man leaves first.
        for (int i = cargo.size() - 1; i >= 0 && deployed < maximum; i--) {
            // Works on a copy with the identity and battle-binding keys removed, so a failed
            // placement leaves the stored entry untouched.
            CompoundTag stored = cargo.get(i).m_6426_();
            stored.m_128473_("UUID"); stored.m_128473_("BattleId"); stored.m_128473_("Controller"); stored.m_128473_("Generation");
            Entity entity = EntityType.m_20645_(stored, level, created -> created);
            // Entries that do not become an ArmyManEntity stay in cargo.
            if (!(entity instanceof ArmyManEntity man)) continue;
            // With bowExit, placeAtBow is the only placement tried; the ring search below runs
            // only without it.
            boolean valid = bowExit && placeAtBow(man);
            if (!bowExit) for (int attempt = 0; attempt < 32 && !valid; attempt++) {
                // Angles step by pi/8, so 32 attempts make two full circles. Because attempt / 16
                // is integer division, the radius is 1.9 (3.5 for landing craft) for the first 16
                // attempts and one block wider after that.
                double angle = attempt * Math.PI / 8, radius = (vehicle.kind() == VehicleKind.LANDING_CRAFT ? 3.5 : 1.9) + attempt / 16;
                BlockPos base = BlockPos.m_274446_(vehicle.m_20182_().m_82520_(Math.cos(angle) * radius, 1,
                        Math.sin(angle) * radius));
                for (int y = 0; y >= -4 && !valid; y--) {
                    BlockPos shorePos = base.m_7918_(0, y, 0);
                    man.m_146884_(Vec3.m_82539_(shorePos));
                    // A spot is valid when it holds no fluid, the man's box is free, and the same
                    // box lowered by .15 collides, meaning there is ground underneath.
                    valid = level.m_6425_(shorePos).m_76178_()
                            && level.m_45756_(man, man.m_20191_())
                            && !level.m_45756_(man, man.m_20191_().m_82386_(0, -.15, 0));
                }
            }
            // An unplaced man is discarded, but his tag stays in cargo for a later try.
            if (!valid) { man.m_146870_(); continue; }
            man.placer = vehicle.owner; man.setArmyTeam(vehicle.armyTeam());
            man.setOrder(Types.BattleOrder.ADVANCE); man.waypoints.clear();
            BattleControllerBlockEntity controller = vehicle.controller();
            if (controller != null) man.bind(controller);
            man.setBattleState(Types.BattleState.SETUP); level.m_7967_(man);
            // Men deployed before the battle starts stay in SETUP; they are activated only when
            // the vehicle is already operational.
            if (vehicle.operational()) man.activate();
            cargo.remove(i); deployed++;
        }
        updateRoster();
        return deployed;
    }

    public boolean shoreAhead() {
        // Probes 3 to 4 blocks ahead, one block to each side and from one block up to one block
        // down, for a loaded, fluid-free block with an empty collision shape above a block that
        // passes the shape test.
        for (int forward = 3; forward <= 4; forward++) for (int side = -1; side <= 1; side++) for (int y = 1; y >= -1; y--) {
            double yaw = Math.toRadians(vehicle.m_146908_());
            // (-sin yaw, cos yaw) is the heading and (cos yaw, sin yaw) is its sideways axis.
            BlockPos shore = BlockPos.m_274446_(vehicle.m_20182_().m_82520_(-Math.sin(yaw) * forward + Math.cos(yaw) * side, y,
                    Math.cos(yaw) * forward + Math.sin(yaw) * side));
            if (vehicle.m_9236_().m_46805_(shore) && vehicle.m_9236_().m_6425_(shore).m_76178_()
                    && vehicle.m_9236_().m_8055_(shore).m_60812_(vehicle.m_9236_(), shore).m_83281_()
                    && vehicle.m_9236_().m_8055_(shore.m_7495_()).m_60838_(vehicle.m_9236_(), shore.m_7495_())) return true;
        }
        return false;
    }

    /** Places a passenger on a free, solid spot in front of the bow, facing the vehicle's heading. */
    public boolean placeAtBow(LivingEntity passenger) {
        double yaw = Math.toRadians(vehicle.m_146908_());
        // Scans the nearest rows first, sides from -2 to 2, and heights from top to bottom; the
        // first spot that passes is kept.
        for (int forward = 4; forward <= 7; forward++) for (int side = -2; side <= 2; side++) for (int y = 2; y >= -2; y--) {
            BlockPos exit = BlockPos.m_274446_(vehicle.m_20182_().m_82520_(-Math.sin(yaw) * forward + Math.cos(yaw) * side, y,
                    Math.cos(yaw) * forward + Math.sin(yaw) * side));
            if (!vehicle.m_9236_().m_46805_(exit)) continue;
            passenger.m_146884_(Vec3.m_82539_(exit));
            // Beyond the ground test used in deploy, the spot must also not overlap any
            // BattleActor.
            if (vehicle.m_9236_().m_6425_(exit).m_76178_()
                    && vehicle.m_9236_().m_45756_(passenger, passenger.m_20191_())
                    && !vehicle.m_9236_().m_45756_(passenger, passenger.m_20191_().m_82386_(0, -.15, 0))
                    && vehicle.m_9236_().m_6249_(passenger, passenger.m_20191_(),
                            collision -> collision instanceof BattleActor).isEmpty()) {
                passenger.m_146922_(vehicle.m_146908_());
                return true;
            }
        }
        return false;
    }

    public void updateRoster() {
        // Pushes the cargo and bay sizes to the vehicle, then recounts the bound controller's
        // actors.
        vehicle.syncPayload(); vehicle.crewCount(cargo.size()); vehicle.bayCount(vehicle.combined.bay.size());
        BattleControllerBlockEntity controller = vehicle.controller();
        if (controller != null) { controller.rosterSize = controller.actors().size(); controller.changed(); }
    }

    public void helicopter() {
        // Landing mode requires flight mode 2 and the last waypoint, where the hover height drops
        // from 6 to 0.
        boolean landing = vehicle.flightMode == 2 && !vehicle.waypoints.isEmpty()
                && vehicle.waypointIndex >= vehicle.waypoints.size() - 1;
        // Without waypoints, the helicopter slowly circles the anchor at radius 6, six blocks up.
        Vec3 hover = vehicle.anchor().m_82520_(Math.sin(vehicle.animationClock() * .01) * 6, 6,
                Math.cos(vehicle.animationClock() * .01) * 6);
        if (!vehicle.waypoints.isEmpty()) {
            hover = Vec3.m_82539_(vehicle.waypoints.get(Math.min(vehicle.waypointIndex, vehicle.waypoints.size() - 1)))
                    .m_82520_(0, landing ? 0 : 6, 0);
        }
        Vec3 delta = hover.m_82546_(vehicle.m_20182_());
        // On arrival, a landing helicopter levels out, sets gear to 1 and unloads; otherwise
        // waypoints advance in a loop through the modulo.
        if (delta.m_82556_() < .16) {
            if (landing) {
                vehicle.bank(0);
                vehicle.gear(1f);
                deploy();
                return;
            }
            if (!vehicle.waypoints.isEmpty()) vehicle.waypointIndex = (vehicle.waypointIndex + 1) % vehicle.waypoints.size();
        }
        float yaw = (float) Math.toDegrees(Math.atan2(delta.f_82481_, delta.f_82479_)) - 90;
        vehicle.m_146922_(Mth.m_14148_(vehicle.m_146908_(), yaw, 3));
        // Bank follows the yaw error clamped to plus or minus 12 degrees, changing by at most 1
        // per tick; it is 0 while landing.
        float desiredBank = landing ? 0 : Mth.m_14036_(Mth.m_14177_(vehicle.m_146908_() - yaw), -12, 12);
        vehicle.bank(Mth.m_14121_(vehicle.bank(), desiredBank, 1));
        // Each axis moves 5% of the remaining gap, capped at .16 horizontally, .12 climbing and
        // .10 descending.
        Vec3 movement = new Vec3(Mth.m_14008_(delta.f_82479_ * .05, -.16, .16),
                Mth.m_14008_(delta.f_82480_ * .05, -.10, .12),
                Mth.m_14008_(delta.f_82481_ * .05, -.16, .16));
        // If the step would collide and the helicopter is not landing, it climbs .15 straight up
        // instead.
        if (!landing && !vehicle.m_9236_().m_45756_(vehicle, vehicle.m_20191_().m_82383_(movement)))
            movement = new Vec3(0, .15, 0);
        // Velocity is zeroed after moving, so no momentum carries over into the next tick.
        vehicle.m_6478_(MoverType.SELF, movement); vehicle.m_20256_(Vec3.f_82478_);
    }

    public boolean afloat() {
        return vehicle.m_9236_().m_6425_(BlockPos.m_274561_(vehicle.m_20185_(),
                vehicle.m_20186_() - .25, vehicle.m_20189_())).m_205070_(FluidTags.f_13131_);
    }

    public void sail() {
        if (!afloat()) return;
        BlockPos water = BlockPos.m_274561_(vehicle.m_20185_(), vehicle.m_20186_() - .25, vehicle.m_20189_());
        // Climbs the water column to its top block, stopping one below the level's height limit.
        while (vehicle.m_9236_().m_6425_(water.m_7494_()).m_205070_(FluidTags.f_13131_) &&
                water.m_123342_() < vehicle.m_9236_().m_151558_() - 1) water = water.m_7494_();
        // Target surface is the top water block's Y plus its fluid height, minus .12.
        double waterY = water.m_123342_() + vehicle.m_9236_().m_6425_(water).m_76155_(vehicle.m_9236_(), water) - .12;
        // A submarine dives 1.8 lower only with dive enabled and health above 35%, then rises in
        // steps of .25 until its box fits.
        if (vehicle.kind() == VehicleKind.SUBMARINE && vehicle.m_21223_() > vehicle.m_21233_() * .35 && vehicle.combined.dive)
            waterY -= 1.8;
        if (vehicle.kind() == VehicleKind.SUBMARINE) {
            // Raise the target depth step by step until the hull has room, up to just above the water block.
            while (waterY < water.m_123342_() + .75 && !vehicle.m_9236_().m_45756_(vehicle,
                    vehicle.m_20191_().m_82386_(0, waterY - vehicle.m_20186_(), 0))) waterY += .25;
        }
        Vec3 destination = destination().m_82546_(vehicle.m_20182_());
        double speed = vehicle.kind().sailSpeed();
        // Within horizontal distance 1 of the destination the ship stops moving forward but still
        // corrects its depth.
        if (destination.m_165925_() < 1) speed = 0;
        float yaw = (float) Math.toDegrees(Math.atan2(destination.f_82481_, destination.f_82479_)) - 90;
        float previousYaw = vehicle.m_146908_();
        if (speed > 0) {
            float turn = .65f;
            vehicle.m_146922_(Mth.m_14148_(previousYaw, yaw, turn));
        }
        // Rebuild the bounding box for the new heading before testing collisions.
        vehicle.m_20011_(vehicle.m_142242_());
        double yawRadians = Math.toRadians(vehicle.m_146908_());
        // Vertical correction is limited to .08 per tick.
        Vec3 movement = new Vec3(-Math.sin(yawRadians) * speed,
                Mth.m_14008_(waterY - vehicle.m_20186_(), -.08, .08), Math.cos(yawRadians) * speed);
        // The bow probe sits .10 past half the hull length, so the ship stops before its bow
        // leaves water.
        double hull = vehicle.kind().hullLength() / 2.0 + .10;
        BlockPos bow = BlockPos.m_274446_(vehicle.m_20182_().m_82520_(-Math.sin(yawRadians) * hull, -.25,
                Math.cos(yawRadians) * hull));
        // When blocked, the old heading is restored and nudges of 4, -4, 8 and -8 degrees are
        // tried; the first that fits is kept. Nothing moves this tick, and the reason is stored in
        // persistent data.
        if (!vehicle.m_9236_().m_6425_(bow).m_205070_(FluidTags.f_13131_) ||
                !vehicle.m_9236_().m_45756_(vehicle, vehicle.m_20191_().m_82383_(movement))) {
            vehicle.m_146922_(previousYaw);
            vehicle.m_20011_(vehicle.m_142242_());
            if (speed > 0) {
                for (float adjustment : new float[]{4, -4, 8, -8}) {
                    vehicle.m_146922_(previousYaw + adjustment);
                    vehicle.m_20011_(vehicle.m_142242_());
                    if (vehicle.m_9236_().m_45756_(vehicle, vehicle.m_20191_())) break;
                    vehicle.m_146922_(previousYaw);
                    vehicle.m_20011_(vehicle.m_142242_());
                }
            }
            vehicle.getPersistentData().m_128359_("MovementStatus", "Shallow water or hull clearance blocked");
            return;
        }
        // Driven distance counts only horizontal movement.
        vehicle.m_6478_(MoverType.SELF, movement); vehicle.distanceDriven((float) movement.m_165924_());
        vehicle.m_20256_(Vec3.f_82478_);
    }

    public void save(CompoundTag tag) {
        TacticalOrders.save(vehicle, tag); vehicle.defense.save(tag); vehicle.guards.save(tag);
        vehicle.missiles.save(tag);
        // Writes ammo(), so the -1 sentinel is saved as an explicit full count.
        tag.m_128405_("VehicleAmmo", ammo()); tag.m_128405_("SupplyStock", stock);
        ListTag list = new ListTag(); cargo.forEach(entry -> list.add(entry.m_6426_()));
        tag.m_128365_("Cargo", list);
    }

    public void load(CompoundTag tag) {
        TacticalOrders.load(vehicle, tag); vehicle.defense.load(tag); vehicle.guards.load(tag);
        vehicle.missiles.load(tag);
        // A stored count is clamped to 0 up to the kind's ammo; a missing key restores the
        // sentinel.
        ammunition = tag.m_128441_("VehicleAmmo") ? Math.max(0, Math.min(vehicle.kind().ammo, tag.m_128451_("VehicleAmmo"))) : -1;
        stock = tag.m_128441_("SupplyStock") ? Mth.m_14045_(tag.m_128451_("SupplyStock"), 0, 200) : 200;
        // Entries beyond the kind's capacity are dropped, and only the crew count is refreshed,
        // not the controller roster.
        cargo.clear(); for (Tag entry : tag.m_128437_("Cargo", Tag.TAG_COMPOUND)) if (cargo.size() < vehicle.kind().capacity())
            cargo.add(((CompoundTag) entry).m_6426_());
        vehicle.crewCount(cargo.size());
    }
}
