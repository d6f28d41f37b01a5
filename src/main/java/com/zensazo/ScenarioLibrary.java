/*
 * Stores up to ten named battle scenarios per player in the player's persistent data and captures
 * a controller's linked actors, flags, command groups and settings into one scenario tag, with
 * positions kept relative to the controller block. Placing a scenario rebuilds it at a chosen
 * origin and rotation. Every toy is sanitized and built as an entity off-world, and bounds,
 * terrain, support, overlaps and flag spots are checked inside one try block before any block is
 * set or entity added. Saved identity UUIDs let group members, escorts and stage subjects be
 * remapped to the new entities. Scenarios can also be exported to or imported from SNBT files
 * under the config directory, and imported toys pass through the same sanitizing.
 */
package com.zensazo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Saves complete setups, including armies, capture points, and command groups. */
public final class ScenarioLibrary {
    /**
     * Only static helpers live here, so no instance is ever created.
     */
    private ScenarioLibrary() {}

    /**
     * These keys are copied as-is from a source toy by sanitized; any other key not rebuilt
     * explicitly there is dropped from a loaded or imported toy.
     */
    private static final Set<String> CONFIG = Set.of("PlasticColor",
            "FlightMode", "VehicleAmmo", "SupplyStock", "PointDefense", "AutomaticFlares", "FlareBursts",
            "DefensiveAmmo", "LauncherAutomatic", "Dive", "TargetPriority", "Sculpt",
            "UnitRole", "UnitPose", "Squad", "Collision", "Ammo", "ArmyTeam", "BattleOrder", "TrackDamage", "TurretDamage");

    /**
     * The nested compounds are created on first use, and the returned compound is the live one
     * inside the player's data, so writing a slot into it is what persists the scenario.
     */
    private static CompoundTag storage(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (!data.m_128441_("PlayerPersisted")) data.m_128365_("PlayerPersisted", new CompoundTag());
        CompoundTag root = data.m_128469_("PlayerPersisted");
        if (!root.m_128441_("ZensaZoScenarios")) root.m_128365_("ZensaZoScenarios", new CompoundTag());
        return root.m_128469_("ZensaZoScenarios");
    }

    /**
     * The index wraps with floorMod into 0 to 9, so -1 reads Slot9 and 12 reads Slot2; an unused
     * slot yields an empty compound rather than failing.
     */
    public static CompoundTag slot(ServerPlayer player, int index) { return storage(player).m_128469_("Slot" + Math.floorMod(index, 10)); }

    /**
     * Always returns ten rows, one per slot, so an empty slot still gets a row with a blank name
     * and zero counts.
     */
    public static ListTag summaries(ServerPlayer player) {
        ListTag list = new ListTag();
        for (int index = 0; index < 10; index++) {
            CompoundTag stored = slot(player, index);
            CompoundTag row = new CompoundTag();
            row.m_128359_("Name", stored.m_128461_("Name"));
            row.m_128405_("Count", stored.m_128437_("Toys", Tag.TAG_COMPOUND).size());
            row.m_128405_("Flags", stored.m_128469_("Invasion").m_128437_("Points", Tag.TAG_COMPOUND).size());
            row.m_128405_("Stages", stored.m_128437_("MissionStages", Tag.TAG_COMPOUND).size());
            row.m_128365_("Preview", unitPreviews(stored.m_128437_("Toys", Tag.TAG_COMPOUND)));
            list.add(row);
        }
        return list;
    }

    /**
     * Keeps only position, team and kind for each saved toy, which is enough for a preview and far
     * smaller than the full toy data.
     */
    private static ListTag unitPreviews(ListTag in) {
        ListTag out = new ListTag();
        for (Tag raw : in) {
            CompoundTag tag = (CompoundTag) raw;
            CompoundTag unit = new CompoundTag();
            for (String key : List.of("X", "Y", "Z", "ArmyTeam", "Kind")) unit.m_128365_(key, tag.m_128423_(key)
                    .m_6426_());
            out.add(unit);
        }
        return out;
    }

    /**
     * Each toy entry is built by the formation planner for a single actor and then given the
     * actor's offset from a point derived from the controller's block position, so the whole scene
     * can later be placed anywhere.
     */
    public static CompoundTag capture(BattleControllerBlockEntity controller, String name) {
        CompoundTag result = new CompoundTag();
        result.m_128405_("Schema", 1);
        result.m_128359_("Name", CommandGroups.clean(name));
        ListTag toys = new ListTag();
        Vec3 o = Vec3.m_82539_(controller.m_58899_());
        for (BattleActor actor : controller.actors()) {
            // Passing a one-element list and taking entry 0 reuses the planner's per-toy format
            // without grouping actors together.
            CompoundTag t = FormationPlanner.capture(java.util.List.of(actor), name).m_128437_("Toys", Tag.TAG_COMPOUND).m_128728_(0);
            LivingEntity e = actor.entity(); double dx = e.m_20185_() - o.f_82479_, dy = e.m_20186_() - o.f_82480_,
                    dz = e.m_20189_() - o.f_82481_;
            // The same offset is added to every waypoint and to the marker offset, so they move
            // together with the toy they belong to.
            for (Tag raw : t.m_128437_("Route", Tag.TAG_COMPOUND)) shift((CompoundTag) raw, dx, dy, dz);
            if (t.m_128441_("MarkerOffset")) shift(t.m_128469_("MarkerOffset"), dx, dy, dz);
            // Identity records the entity's current UUID; place uses it as the key for remapping
            // command group members, escorts and stage subjects.
            t.m_128347_("X", dx); t.m_128347_("Y", dy); t.m_128347_("Z", dz); t.m_128362_("Identity", e.m_20148_());
            t.m_128350_("Health", e.m_21223_());
            // Vehicles add their component state and army men their ammunition, so these survive a
            // save and load.
            if (actor instanceof DioramaVehicleEntity vehicle) vehicle.components.save(t);
            if (actor instanceof ArmyManEntity man) t.m_128405_("Ammo", man.ammunition());
            toys.add(t);
        }
        // Each controller subsystem writes its own keys into the same result; the flag and route
        // rewrites below depend on those keys already being present.
        result.m_128365_("Toys", toys); controller.rules.write(result); controller.invasion.write(result); controller.stages.write(result); controller.commands.write(result);
        // Removes the InitialGroups key so it is not carried into the saved scenario.
        result.m_128473_("InitialGroups");
        // Mode is stored as an enum ordinal and read back by id in place, so reordering that enum
        // changes what old saves mean.
        result.m_128405_("Mode", controller.mode.ordinal()); result.m_128405_("Duration", controller.duration); result.m_128405_("Radius", controller.radius);
        // Flag positions become offsets from the controller block; a flag at 105, 64, 200 with the
        // controller at 100, 60, 200 is stored as 5, 4, 0.
        for (Tag raw : result.m_128469_("Invasion").m_128437_("Points", Tag.TAG_COMPOUND)) { CompoundTag t = (CompoundTag) raw; t.m_128356_("Pos", BlockPos.m_122022_(t.m_128454_("Pos")).m_121996_(controller.m_58899_()).m_121878_()); }
        for (Tag raw : result.m_128437_("CommandGroups", Tag.TAG_COMPOUND)) {
            CompoundTag t = (CompoundTag) raw;
            // Command group routes get the same conversion, one packed position at a time.
            t.m_128388_("Route", java.util.Arrays.stream(t.m_128467_("Route")).map(p -> BlockPos.m_122022_(p).m_121996_(controller.m_58899_()).m_121878_()).toArray());
        }
        return result;
    }
    /**
     * Adds the offset to the X, Y and Z doubles of the tag in place.
     */
    private static void shift(CompoundTag tag, double dx, double dy, double dz) { tag.m_128347_("X", tag.m_128459_("X") + dx); tag.m_128347_("Y", tag.m_128459_("Y") + dy); tag.m_128347_("Z", tag.m_128459_("Z") + dz); }
    /**
     * Returns a message string for each outcome instead of throwing; the checks run in order and
     * only a scene passing all of them overwrites the slot.
     */
    public static String save(ServerPlayer player, BattleControllerBlockEntity controller, int index, String name) {
        // A roster count equal to rosterSize means every linked actor is currently loaded, so none
        // is silently left out of the save.
        if (controller.phase != BattleControllerBlockEntity.SETUP || controller.actors().size() != controller.rosterSize) return "Save requires Setup with all scene chunks loaded.";
        // Deployed bridges must be packed first, so a vehicle is never saved in its deployed
        // state.
        if (controller.actors().stream().anyMatch(a -> a instanceof DioramaVehicleEntity v && v.engineering.deployed())) return "Pack deployed bridges before saving a scenario.";
        if (controller.actors().isEmpty()) return "There are no linked toys to save.";
        // Writes straight into the wrapped slot, replacing whatever was stored there.
        storage(player).m_128365_("Slot" + Math.floorMod(index, 10), capture(controller, name));
        return "Scenario saved, including crews, routes, flags and mission settings.";
    }

    /**
     * Rejects NaN, infinity and any value beyond 128 blocks from the reference point, so no
     * coordinate can reach far outside the battlefield.
     */
    private static double coordinate(CompoundTag tag, String key) {
        double value = tag.m_128459_(key);
        if (!Double.isFinite(value) || Math.abs(value) > 128.0) throw new IllegalArgumentException("Invalid scenario coordinate");
        return value;
    }

    /**
     * Builds a new tag holding only the three checked coordinates, so any other keys on a position
     * are discarded.
     */
    private static CompoundTag position(CompoundTag in) {
        CompoundTag out = new CompoundTag();
        for (String key : List.of("X", "Y", "Z")) out.m_128347_(key, coordinate(in, key)); return out;
    }

    /**
     * Rebuilds a toy tag from checked fields, throwing IllegalArgumentException on the first
     * violation; place and file turn that into a rejection message. With nested true the toy is
     * being stored inside another, and it may not carry cargo itself.
     */
    private static CompoundTag sanitized(CompoundTag source, ServerLevel level, java.util.UUID owner, boolean nested) {
        CompoundTag tag = position(source);
        // Kind 0 is an army man and 1 up to the number of vehicle kinds maps to
        // VehicleKind.fromId(kind - 1).
        int kind = source.m_128451_("Kind"); if (kind < 0 || kind > VehicleKind.values().length) throw new IllegalArgumentException("Unknown toy type");
        tag.m_128405_("Kind", kind); if (!Float.isFinite(source.m_128457_("Yaw"))) throw new IllegalArgumentException("Invalid facing");
        // Yaw must be finite and is normalized through Mth before it is kept.
        tag.m_128350_("Yaw", Mth.m_14177_(source.m_128457_("Yaw")));
        for (String key : CONFIG) if (source.m_128425_(key, 99)) tag.m_128365_(key, source.m_128423_(key).m_6426_());
        // The team is read after the CONFIG copy, so it must be 0 to 3; a toy without a team ends
        // up on team 0.
        int ownerTeam = tag.m_128451_("ArmyTeam"); if (ownerTeam < 0 || ownerTeam > 3) throw new IllegalArgumentException("Unknown army");
        tag.m_128405_("ArmyTeam", ownerTeam);
        ListTag route = new ListTag();
        // At most 16 waypoints, and each one passes the same coordinate limits as the toy itself.
        if (source.m_128437_("Route", Tag.TAG_COMPOUND).size() > 16) throw new IllegalArgumentException("Too many waypoints");
        for (Tag raw : source.m_128437_("Route", Tag.TAG_COMPOUND)) route.add(position((CompoundTag) raw));
        tag.m_128365_("Route", route);
        if (source.m_128441_("MarkerOffset")) tag.m_128365_("MarkerOffset", position(source.m_128469_("MarkerOffset")));
        if (source.m_128403_("Identity")) tag.m_128362_("Identity", source.m_128342_("Identity"));
        // Health must be finite and not negative; construct applies it only when it is above zero.
        float health = source.m_128457_("Health"); if (!Float.isFinite(health) || health < 0f) throw new IllegalArgumentException("Invalid health");
        tag.m_128350_("Health", health);
        // Only vehicles keep Cargo and AircraftBay lists; an army man's tag never gets these keys.
        if (kind > 0) {
            VehicleKind vehicleKind = VehicleKind.fromId(kind - 1);
            for (String key : List.of("Cargo", "AircraftBay")) {
                ListTag values = source.m_128437_(key, Tag.TAG_COMPOUND);
                // Cargo is capped by the vehicle's capacity; the aircraft bay holds 4 on a
                // carrier, 1 on a landing craft and none on anything else.
                int allowed = key.equals("Cargo") ? vehicleKind.capacity() : vehicleKind == VehicleKind.CARRIER ? 4 : vehicleKind == VehicleKind.LANDING_CRAFT ? 1 : 0;
                if (values.size() > allowed || nested && !values.isEmpty()) throw new IllegalArgumentException("Invalid cargo capacity");
                ListTag clean = new ListTag();
                for (Tag raw : values) {
                    // The stored entity id decides the inner kind: the army man id gives 0, a
                    // vehicle mesh id gives its ordinal plus one, and any other id stays at -1 and
                    // is rejected.
                    CompoundTag inner = (CompoundTag) raw; String id = inner.m_128461_("id"); int innerKind = id.equals("zensazo:army_man") ? 0 : -1;
                    for (VehicleKind type : VehicleKind.values()) if (id.equals("zensazo:" + type.mesh)) innerKind = type.ordinal() + 1;
                    // Cargo holds only army men; a bay holds only vehicles, a carrier only kinds
                    // marked as carrier aircraft and a landing craft only kinds marked as armor.
                    if (innerKind < 0 || key.equals("Cargo") && innerKind != 0 || key.equals("AircraftBay") && (innerKind == 0 || vehicleKind == VehicleKind.CARRIER && !VehicleKind.fromId(innerKind - 1).carrierAircraft() || vehicleKind == VehicleKind.LANDING_CRAFT && !VehicleKind.fromId(innerKind - 1).armor()))
                        throw new IllegalArgumentException("Invalid stored toy");
                    // Stored toys ride inside their host, so their position is zeroed and their
                    // route and marker are cleared before they are checked.
                    inner = inner.m_6426_(); inner.m_128405_("Kind", innerKind); inner.m_128347_("X", 0); inner.m_128347_("Y", 0); inner.m_128347_("Z", 0);
                    inner.m_128365_("Route", new ListTag()); inner.m_128473_("MarkerOffset");
                    // A negative Sculpt means no style was chosen, so one is picked from the
                    // figure's role and pose.
                    if (innerKind == 0 && inner.m_128451_("Sculpt") < 0) inner.m_128405_("Sculpt", FigureStyle.automatic(Types.byId(Types.UnitRole.values(), inner.m_128451_("UnitRole")),
                            Types.byId(Types.UnitPose.values(), inner.m_128451_("UnitPose"))).ordinal());
                    // The recursive call with nested true applies the same field checks and stops
                    // stored toys from carrying cargo of their own.
                    inner = sanitized(inner, level, owner, true);
                    // A throwaway entity is built at the zero position and its own saved data is
                    // stored in place of the input, with the UUID entry removed.
                    LivingEntity ghost = construct(inner, level, Vec3.f_82478_, 0, owner); CompoundTag ghostTag = new CompoundTag(); ghost.m_20223_(ghostTag); ghostTag.m_128473_("UUID"); clean.add(ghostTag);
                }
                tag.m_128365_(key, clean);
            }
        }
        return tag;
    }

    /**
     * Builds an entity from the planner's template without adding it to the level; a null template
     * becomes an exception so callers reject the whole scene.
     */
    private static LivingEntity construct(CompoundTag tag, ServerLevel level, Vec3 position, int rotation, java.util.UUID owner) {
        LivingEntity entity = FormationPlanner.createTemplate(tag, level, position, rotation, owner);
        if (entity == null) throw new IllegalArgumentException("Unable to create toy");
        // Army man ammunition is clamped to 0 to 120 and defaults to 120 when the tag has none,
        // and is applied through the entity's own save and load.
        if (entity instanceof ArmyManEntity man) { CompoundTag data = new CompoundTag(); man.m_7380_(data); data.m_128405_("Ammo", Math.max(0, Math.min(120, tag.m_128441_("Ammo") ? tag.m_128451_("Ammo") : 120))); man.m_7378_(data); }
        if (entity instanceof DioramaVehicleEntity vehicle) vehicle.components.load(tag);
        // A saved health of 0 keeps the entity's default health; any other value is capped at its
        // maximum health.
        if (tag.m_128457_("Health") > 0f) entity.m_21153_(Math.min(entity.m_21233_(), tag.m_128457_("Health")));
        return entity;
    }

    /**
     * Places a stored scene on an empty controller in Setup, only for a player in Creative mode.
     * All checks finish before the world is changed, and an entity that fails to spawn undoes the
     * entities and flags added so far.
     */
    public static String place(ServerPlayer player, BattleControllerBlockEntity controller, CompoundTag scene, BlockPos origin, int rotation) {
        if (!player.m_150110_().f_35937_ || controller.phase != BattleControllerBlockEntity.SETUP || controller.rosterSize != 0 || !controller.actors().isEmpty() || !controller.invasion.points.isEmpty()) return "Loading needs Creative mode and an empty Setup controller with no linked flags.";
        ListTag toys = scene.m_128437_("Toys", Tag.TAG_COMPOUND);
        // The scenario must use schema 1 and hold between 1 and MAX_UNITS toys.
        if (scene.m_128451_("Schema") != 1 || toys.isEmpty() || toys.size() > BattleControllerBlockEntity.MAX_UNITS) return "Unsupported or empty scenario.";
        // rules is a copy of the scene, so rewriting flag positions and routes below leaves the
        // stored slot unchanged.
        ServerLevel level = player.m_284548_(); List<LivingEntity> ghosts = new ArrayList<>(); Map<java.util.UUID, BattleActor> identities = new HashMap<>(); List<BlockPos> flagPositions = new ArrayList<>(); CompoundTag rules = scene.m_6426_();
        try {
            // Counts each toy plus everything it carries against MAX_UNITS; three toys where one
            // carries four soldiers count as 7.
            int physicalTotal = 0;
            for (Tag raw : toys) { CompoundTag tag = sanitized((CompoundTag) raw, level, player.m_20148_(), false); LivingEntity entity = construct(tag, level, Vec3.m_82539_(origin), rotation, player.m_20148_()); ghosts.add(entity);
                physicalTotal += 1 + tag.m_128437_("Cargo", Tag.TAG_COMPOUND).size() + tag.m_128437_("AircraftBay", Tag.TAG_COMPOUND).size();
                // Identities must be unique because the remapping below looks up actors by them.
                if (tag.m_128403_("Identity") && identities.put(tag.m_128342_("Identity"), (BattleActor) entity) != null) throw new IllegalArgumentException("Duplicate toy identity");
                net.minecraft.world.phys.AABB bounds = entity.m_20191_();
                // 3600 is 60 squared, so each toy must lie within 60 blocks of the controller,
                // with its whole box loaded, inside the world border and within build height.
                if (physicalTotal > BattleControllerBlockEntity.MAX_UNITS || entity.m_20182_().m_82557_(controller.m_58899_().m_252807_()) > 3600d || !level.m_46832_(BlockPos.m_274561_(bounds.f_82288_, bounds.f_82289_, bounds.f_82290_),
                        BlockPos.m_274561_(bounds.f_82291_, bounds.f_82292_, bounds.f_82293_)) || !level.m_6857_().m_61937_(entity.m_20183_())
                        || bounds.f_82289_ < level.m_141937_() || bounds.f_82292_ >= level.m_151558_()) throw new IllegalArgumentException("Scene exceeds loaded battlefield limits");
                // Silos use their own footprint check, while every other toy needs a box free of
                // terrain.
                if (entity instanceof DioramaVehicleEntity vehicle && vehicle.kind().silo()) { if (!SiloStructure.canAssemble(vehicle)) throw new IllegalArgumentException("Silo footprint blocked"); }
                else if (!level.m_45756_(entity, bounds)) throw new IllegalArgumentException("Toy placement blocked by terrain");
                // Ships need the fluid below them to carry the water tag; other ground toys are
                // rejected if their box moved 0.2 blocks down would still be free, meaning nothing
                // holds them up.
                if (entity instanceof DioramaVehicleEntity vehicle && vehicle.kind().ship()) { if (!level.m_6425_(entity.m_20183_().m_7495_()).m_205070_(net.minecraft.tags.FluidTags.f_13131_)) throw new IllegalArgumentException("Ships require water"); }
                else if (!(entity instanceof DioramaVehicleEntity vehicle) || !vehicle.isAircraft()) {
                    if (level.m_45756_(entity, bounds.m_82386_(0,-.2D,0))) throw new IllegalArgumentException("Ground toys require support");
                }
                // No actor already in the world may sit inside the new toy's box.
                if (!level.m_6249_(entity, bounds, other -> other instanceof BattleActor).isEmpty()) throw new IllegalArgumentException("Another toy occupies the destination");
            }
            // Every pair of new toys is compared, so two boxes from the scene itself may not
            // intersect.
            for (int left = 0; left < ghosts.size(); left++) for (int right = left + 1; right < ghosts.size(); right++) if (ghosts.get(left).m_20191_().m_82381_(ghosts.get(right).m_20191_())) throw new IllegalArgumentException("Scenario toys overlap");
            ListTag points = rules.m_128469_("Invasion").m_128437_("Points", Tag.TAG_COMPOUND); if (points.size() > 16) throw new IllegalArgumentException("Too many flags");
            // Each flag offset is turned and moved to the origin, then must lie within 60 blocks,
            // be loaded, pass the checks on its block and the block beneath, and not repeat or sit
            // inside a new toy.
            for (Tag raw : points) { CompoundTag t = (CompoundTag) raw; BlockPos relative = BlockPos.m_122022_(t.m_128454_("Pos")), pos = transform(relative, origin, rotation);
                if (pos.m_123331_(controller.m_58899_()) > 3600d || !level.m_46805_(pos) || !level.m_8055_(pos).m_60795_() || !level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), net.minecraft.core.Direction.UP) || flagPositions.contains(pos) || ghosts.stream().anyMatch(e -> e.m_20191_().m_82381_(new net.minecraft.world.phys.AABB(pos)))) throw new IllegalArgumentException("Flag placement blocked or unsupported");
                // The absolute position is written back into the copy, which the invasion system
                // later loads.
                t.m_128356_("Pos", pos.m_121878_()); flagPositions.add(pos); }
            // Saved member UUIDs are swapped for the new entities' UUIDs and unmatched members are
            // dropped; a malformed UUID string throws and rejects the scene.
            for (Tag raw : rules.m_128437_("CommandGroups", Tag.TAG_COMPOUND)) { CompoundTag t = (CompoundTag) raw; ListTag members = new ListTag(); for (Tag member : t.m_128437_("Members", Tag.TAG_STRING)) { BattleActor actor = identities.get(java.util.UUID.fromString(member.m_7916_())); if (actor != null) members.add(StringTag.m_129297_(actor.entity().m_20148_().toString())); }
                // The escort is remapped the same way, or removed when its actor is not in the
                // scene.
                t.m_128365_("Members", members); if (t.m_128403_("Escort")) { BattleActor actor = identities.get(t.m_128342_("Escort")); t.m_128473_("Escort"); if (actor != null) t.m_128362_("Escort", actor.entity().m_20148_()); }
                // Route points are turned and moved with the same transform as the flags.
                t.m_128388_("Route", java.util.Arrays.stream(t.m_128467_("Route")).map(p -> transform(BlockPos.m_122022_(p), origin, rotation).m_121878_()).toArray()); }
            // Stage subjects are remapped like escorts.
            for (Tag raw : rules.m_128437_("MissionStages", Tag.TAG_COMPOUND)) { CompoundTag t = (CompoundTag) raw; if(t.m_128403_("Subject")){ BattleActor actor = identities.get(t.m_128342_("Subject")); t.m_128473_("Subject"); if(actor!=null) t.m_128362_("Subject", actor.entity().m_20148_()); } }
        } catch (RuntimeException error) { return "Scenario rejected: " + error.getMessage() + ". Nothing placed."; }
        // Flag blocks are set only after every check has passed.
        for (BlockPos pos : flagPositions) level.m_7731_(pos, ZensaZo.CAPTURE_FLAG.get().m_49966_(), 3);
        List<LivingEntity> placed = new ArrayList<>();
        // Each entity is bound to the controller before it is added; if one is refused, those
        // already added are removed and flag blocks still holding the capture flag are cleared.
        for (LivingEntity ghost : ghosts) { ((BattleActor) ghost).bind(controller); if (!level.m_7967_(ghost)) { placed.forEach(Entity::m_146870_);
            for (BlockPos pos : flagPositions) if (level.m_8055_(pos).m_60713_(ZensaZo.CAPTURE_FLAG.get())) level.m_7731_(pos, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 3);
            return "Placement failed; created toys and flags were rolled back."; } placed.add(ghost); }
        // The invasion points load after the flag blocks exist, so each flag's block entity can be
        // bound to the controller before the reset.
        controller.invasion.load(rules); for (InvasionSystems.Point point : controller.invasion.points) if (level.m_7702_(point.pos) instanceof CaptureFlagBlockEntity flag) flag.bind(controller); controller.invasion.reset();
        controller.rules.load(rules); controller.stages.load(rules); controller.stages.begin(); controller.commands.load(rules); controller.mode = Types.byId(Types.BattleMode.values(), rules.m_128451_("Mode"));
        // Duration is clamped to 30 to 600 and radius to 8 to 48; rosterSize becomes the placed
        // count, which save later compares with the loaded actors.
        controller.duration = Math.max(30, Math.min(600, rules.m_128451_("Duration"))); controller.radius = Math.max(8, Math.min(48, rules.m_128451_("Radius"))); controller.rosterSize = placed.size(); controller.changed();
        return "Loaded " + scene.m_128461_("Name") + ": " + placed.size() + " toys and " + flagPositions.size() + " flags.";
    }
    /**
     * Turns the offset by the given degrees in the X and Z plane and keeps Y; at rotation 90 the
     * offset 5, 4, 0 gives x 0 and z 5, so the result is origin plus 0, 4, 5. Rounding snaps other
     * angles to whole blocks.
     */
    private static BlockPos transform(BlockPos relative, BlockPos origin, int rotation) {
        double a = Math.toRadians(Math.floorMod(rotation, 360)); int x = (int) Math.round(relative.m_123341_() * Math.cos(a) - relative.m_123343_() * Math.sin(a)),
                z = (int) Math.round(relative.m_123343_() * Math.cos(a) + relative.m_123341_() * Math.sin(a)); return origin.m_7918_(x, relative.m_123342_(), z);
    }

    /** Rejects SNBT text nested more than 32 levels deep, ignoring brackets inside quoted strings. */
    private static void checkNesting(String text) {
        // A quote character opens a string that only the same quote closes, so brackets inside
        // strings do not count toward depth.
        int depth = 0; char quote = 0; boolean escaped = false;
        for (int index = 0; index < text.length(); index++) { char c = text.charAt(index);
            // A backslash marks the next character as escaped, so an escaped quote does not end
            // the string.
            if (quote != 0) { if (escaped) escaped = false; else if (c == '\\') escaped = true; else if (c == quote) quote = 0; continue; }
            if (c == '"' || c == '\'') quote = c; else if (c == '{' || c == '[') { if (++depth > 32) throw new IllegalArgumentException("Scenario nesting limit exceeded"); }
            else if (c == '}' || c == ']') depth--; }
    }

    /**
     * Exports a slot to, or imports it from, a .snbt file in the scenarios config folder and
     * returns a message for each outcome.
     */
    public static String file(ServerPlayer player, int index, String name, boolean importMode) {
        // Any character outside letters, digits, underscore and hyphen becomes an underscore, so
        // the name cannot hold path separators.
        String safe = name.trim().replaceAll("[^A-Za-z0-9_-]", "_"); if (safe.isEmpty() || safe.length() > 40) return "Use a file name of 1 to 40 letters, numbers, underscores or hyphens.";
        try {
            java.nio.file.Path folder = net.minecraftforge.fml.loading.FMLPaths.CONFIGDIR.get().resolve("zensazo/scenarios").toAbsolutePath().normalize(); java.nio.file.Files.createDirectories(folder); java.nio.file.Path file = folder.resolve(safe + ".snbt");
            // The file must sit directly in the folder, neither may be a symbolic link, and the
            // folder's real path must lie under the config directory.
            if (!file.getParent().equals(folder) || java.nio.file.Files.isSymbolicLink(folder) || java.nio.file.Files.isSymbolicLink(file) || !folder.toRealPath().startsWith(net.minecraftforge.fml.loading.FMLPaths.CONFIGDIR.get().toRealPath()))
                return "Invalid scenario file.";
            // Import requires Creative mode and a file of at most 2,000,000 bytes, and the nesting
            // check runs before the text is parsed.
            if (importMode) { if (!player.m_150110_().f_35937_) return "Import requires Creative mode."; if (java.nio.file.Files.size(file) > 2_000_000) return "Scenario file exceeds 2 MB."; String text = java.nio.file.Files.readString(file); checkNesting(text); CompoundTag imported = TagParser.m_129359_(text);
                if (imported.m_128451_("Schema") != 1 || imported.m_128437_("Toys", Tag.TAG_COMPOUND).isEmpty() || imported.m_128437_("Toys", Tag.TAG_COMPOUND).size() > BattleControllerBlockEntity.MAX_UNITS) return "Invalid scenario schema or roster.";
                // Every toy is sanitized on import, but the placement checks run only when the
                // slot is later placed; the import replaces whatever the slot held.
                ListTag cleanToys = new ListTag(); for (Tag raw : imported.m_128437_("Toys", Tag.TAG_COMPOUND)) cleanToys.add(sanitized((CompoundTag) raw, player.m_284548_(), player.m_20148_(), false)); imported.m_128365_("Toys", cleanToys); imported.m_128359_("Name", CommandGroups.clean(imported.m_128461_("Name"))); storage(player).m_128365_("Slot" + Math.floorMod(index, 10), imported);
                // The slot is reported to the player counting from 1.
                return "Imported " + safe + ".snbt into slot " + (Math.floorMod(index, 10) + 1) + ".";
            }
            // An empty slot compound means nothing was saved there, so there is nothing to export.
            CompoundTag scenario = slot(player, index); if (scenario.m_128456_()) return "Save a scenario in this slot first.";
            // CREATE_NEW makes writing over an existing file throw, which the catch reports as an
            // export failure.
            java.nio.file.Files.writeString(file, scenario.toString(), java.nio.file.StandardOpenOption.CREATE_NEW);
            return "Exported config/zensazo/scenarios/" + safe + ".snbt";
        } catch (Exception exception) { return importMode ? "Import failed: check the scenario file and format." : "Export failed: choose a new file name; existing files are preserved."; }
    }
}
