/*
 * Keeps up to 16 command groups of battle actors for one controller, checks player requests to
 * form, order, rename and remove them, and steers members on every fifth tick. create and issue
 * validate phase, ownership, team and range, then update a Group's order and route. tick reads
 * those to lay out a grid formation around the current goal and stores per-entity
 * "CommandDestination" and "CommandRally" entries, which destination and rally read back. rows and
 * loadRows move groups to and from NBT under the same caps, and begin snapshots rows so reset can
 * restore them with member and escort UUIDs remapped to replacement actors.
 */
package com.zensazo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public final class CommandGroups {
    private final BattleControllerBlockEntity controller;

    public enum Order { ATTACK_MOVE, PATROL, ESCORT, RALLY, HOLD }

    /**
     * Members and escort are held as UUIDs, not entity references, and index selects the current
     * waypoint in route.
     */
    public static final class Group {
        public int id;
        public int index;
        public String name;
        public Order order = Order.HOLD;
        public UUID escort;
        public final List<UUID> members = new ArrayList<>();
        public final List<BlockPos> route = new ArrayList<>();
        Group(int id, String name) { this.id = id; this.name = name; }
    }

    public final List<Group> groups = new ArrayList<>();
    /**
     * Snapshot taken by begin and restored by reset; it is saved separately under "InitialGroups".
     */
    private ListTag initial = new ListTag();
    /**
     * Next id to hand out; loadRows raises it past the highest loaded id so new ids do not
     * collide.
     */
    private int next = 1;

    public CommandGroups(BattleControllerBlockEntity controller) { this.controller = controller; }

    public Group get(int id) { return groups.stream().filter(group -> group.id == id).findFirst().orElse(null); }

    /**
     * Returns the first group listing the actor; create removes an actor from its other groups, so
     * a UUID normally appears in at most one.
     */
    public Group of(BattleActor actor) {
        return groups.stream().filter(group -> group.members.contains(actor.entity().m_20148_())).findFirst().orElse(null);
    }

    /**
     * Non-vehicle actors always count as mobile; vehicles count only when their kind is not
     * stationary and they are not aircraft.
     */
    private static boolean mobile(BattleActor actor) {
        return !(actor instanceof DioramaVehicleEntity vehicle) || (!vehicle.kind().stationary() && !vehicle.isAircraft());
    }

    /**
     * All-or-nothing: any unusable id returns an error before any group is touched. The 16-group
     * cap is checked before emptied groups are pruned.
     */
    public String create(ServerPlayer player, String requestedName, int[] requestedIds) {
        if (controller.phase == BattleControllerBlockEntity.FINISHED || groups.size() >= 16 || requestedIds.length == 0 || requestedIds.length > 64) {
            return "Select 1 to 64 mobile toys. Maximum 16 groups.";
        }
        List<BattleActor> actors = new ArrayList<>();
        // Duplicate ids are dropped first, so {5, 5, 7} yields two actors.
        for (int id : Arrays.stream(requestedIds).distinct().toArray()) {
            if (!(player.m_9236_().m_6815_(id) instanceof BattleActor actor) || !actor.canEdit(player)
                    || !controller.battleId.equals(actor.battleKey()) || actor.epoch() != controller.generation
                    || !mobile(actor) || actor.battleState() == Types.BattleState.DESTROYED
                    || actor.battleState() == Types.BattleState.DOWNED) {
                return "Group rejected: select your linked mobile toys.";
            }
            actors.add(actor);
        }
        if (actors.stream().map(BattleActor::armyTeam).distinct().count() != 1) return "A command group must belong to one army.";
        Group group = new Group(next++, clean(requestedName));
        for (BattleActor actor : actors) {
            // Pulling each actor out of older groups, then pruning empty ones below, means
            // regrouping every member of an old group deletes that group.
            groups.forEach(old -> old.members.remove(actor.entity().m_20148_()));
            group.members.add(actor.entity().m_20148_());
            // Clears the old group's stored target so it does not steer the actor before tick
            // writes a new one.
            clearDestination(actor);
        }
        groups.removeIf(old -> old.members.isEmpty());
        groups.add(group);
        controller.changed();
        return "Created " + group.name + " with " + actors.size() + " toys.";
    }

    /**
     * Strips control characters, trims and caps at 32 characters; "  Alpha\n " becomes "Alpha",
     * and a blank name becomes "New group".
     */
    public static String clean(String value) {
        String clean = value.replaceAll("[\\p{Cntrl}]", "").trim();
        return clean.isEmpty() ? "New group" : clean.substring(0, Math.min(32, clean.length()));
    }

    /**
     * Only members found in controller.actors() are returned, so the list can be shorter than
     * group.members.
     */
    public List<BattleActor> members(Group group) {
        if (group == null) return List.of();
        return controller.actors().stream().filter(actor -> group.members.contains(actor.entity().m_20148_())).toList();
    }

    public String issue(int id, Order order, BlockPos point, boolean queue, int requestedEscort) {
        Group group = get(id);
        if (group == null || controller.phase == BattleControllerBlockEntity.FINISHED) return "Select a group in an editable scene.";
        List<BattleActor> actors = members(group);
        // A size mismatch means some member UUID did not resolve through controller.actors(), so
        // orders are refused rather than given to part of the group.
        if (actors.size() != group.members.size()) return "Load every group member before giving orders.";
        // HOLD and ESCORT need no point; 3600 is 60 squared, matching the 60-block limit in the
        // message.
        if (order != Order.HOLD && order != Order.ESCORT && (point == null || point.m_123331_(controller.m_58899_()) > 3600
                || !controller.m_58904_().m_46805_(point))) return "Choose a loaded destination within 60 blocks of the controller.";
        if (order == Order.ESCORT) {
            Entity escort = controller.m_58904_().m_6815_(requestedEscort);
            if (!(escort instanceof BattleActor target) || !controller.battleId.equals(target.battleKey())
                    || target.epoch() != controller.generation || group.members.contains(escort.m_20148_())
                    || target instanceof DioramaVehicleEntity vehicle && vehicle.isAircraft()
                    || actors.isEmpty() || target.armyTeam() != actors.get(0).armyTeam()) {
                return "Escort needs a friendly linked toy outside this group.";
            }
            group.escort = escort.m_20148_();
        } else group.escort = null;
        // Queuing appends only when the order is unchanged: PATROL at A, then queued PATROL at B
        // gives route [A, B], while a queued ATTACK_MOVE at C afterwards restarts with [C] at
        // index 0.
        if (!queue || group.order != order) { group.route.clear(); group.index = 0; }
        if (point != null && order != Order.HOLD && order != Order.ESCORT) {
            if (group.route.size() >= 16) return "Route is full (16 waypoints).";
            group.route.add(point.m_7949_());
        }
        group.order = order;
        // Each member's stored destination is cleared so the next tick recomputes it for the new
        // order.
        for (BattleActor actor : actors) {
            clearDestination(actor);
            actor.setOrder(order == Order.HOLD ? Types.BattleOrder.HOLD : Types.BattleOrder.ADVANCE);
            if (order == Order.HOLD && actor.entity() instanceof PathfinderMob mob) mob.m_21573_().m_26573_();
        }
        controller.changed();
        return Types.label(order) + " ordered for " + group.name + ".";
    }

    public void rename(int id, String name) {
        Group group = get(id);
        if (group != null) group.name = clean(name);
    }

    public void remove(int id) {
        Group group = get(id);
        if (group != null) {
            members(group).forEach(CommandGroups::clearDestination);
            groups.remove(group);
        }
    }

    /**
     * Clears stored destinations of every controller actor, not just grouped ones, and sets each
     * group to HOLD while keeping members and routes.
     */
    public void cancelAll() {
        for (BattleActor actor : controller.actors()) clearDestination(actor);
        for (Group group : groups) group.order = Order.HOLD;
    }

    private static void clearDestination(BattleActor actor) {
        actor.entity().getPersistentData().m_128473_("CommandDestination");
        actor.entity().getPersistentData().m_128473_("CommandRally");
    }

    /**
     * The destination is stored as an encoded long block position; actors with no entry get the
     * fallback.
     */
    public static Vec3 destination(BattleActor actor, Vec3 fallback) {
        CompoundTag data = actor.entity().getPersistentData();
        return data.m_128441_("CommandDestination") ? Vec3.m_82539_(BlockPos.m_122022_(data.m_128454_("CommandDestination"))) : fallback;
    }

    public static boolean rally(BattleActor actor) {
        return actor.entity().getPersistentData().m_128471_("CommandRally");
    }

    public void tick() {
        // Runs only when elapsed is a multiple of 5.
        if (controller.elapsed % 5 != 0) return;
        for (Group group : groups) {
            List<BattleActor> actors = members(group).stream().filter(BattleActor::operational)
                    .filter(CommandGroups::mobile).toList();
            if (actors.isEmpty() || group.order == Order.HOLD) continue;
            // center is the mean position of the operational, mobile members only.
            Vec3 center = Vec3.f_82478_;
            for (BattleActor actor : actors) center = center.m_82549_(actor.entity().m_20182_());
            center = center.m_82490_(1D / actors.size());
            Vec3 goal;
            if (group.order == Order.ESCORT) {
                Entity escort = ((ServerLevel) controller.m_58904_()).m_8791_(group.escort == null ? new UUID(0, 0) : group.escort);
                // If the escorted entity cannot be found or is no longer operational, the group
                // drops to HOLD and its members stop.
                if (!(escort instanceof BattleActor ally) || !ally.operational()) {
                    group.order = Order.HOLD;
                    actors.forEach(actor -> { clearDestination(actor); actor.setOrder(Types.BattleOrder.HOLD); });
                    continue;
                }
                goal = escort.m_20182_();
            } else {
                if (group.route.isEmpty()) continue;
                // The index is clamped to the last waypoint so a stale index cannot go past the
                // route.
                goal = Vec3.m_82539_(group.route.get(Math.min(group.index, group.route.size() - 1)));
            }
            // Square-ish grid: 5 actors give 3 columns; with a widest entity of 0.6, spacing is
            // max(1.2, 1.1) = 1.2 and arrival is max(3, 3 × 1.2 × 0.65 = 2.34) = 3.
            int columns = (int) Math.ceil(Math.sqrt(actors.size()));
            double spacing = Math.max(1.2, actors.stream().mapToDouble(actor -> actor.entity().m_20205_()).max().orElse(1) + .5);
            double arrival = Math.max(3, columns * spacing * .65);
            Vec3 immediateGoal = goal;
            // A waypoint counts as reached only when the center is within arrival and every member
            // is within 3 blocks (9 squared) of its stored destination, or of the goal if it has
            // none. ESCORT never advances.
            if (group.order != Order.ESCORT && center.m_82557_(goal) < arrival * arrival
                    && actors.stream().allMatch(actor -> actor.entity().m_20182_()
                    .m_82557_(destination(actor, immediateGoal)) < 9)) {
                // At the last waypoint, PATROL with more than one waypoint loops to 0, RALLY turns
                // into HOLD, and ATTACK_MOVE keeps holding the final point.
                if (group.index + 1 < group.route.size()) group.index++;
                else if (group.order == Order.PATROL && group.route.size() > 1) group.index = 0;
                else if (group.order == Order.RALLY) {
                    group.order = Order.HOLD;
                    actors.forEach(actor -> { clearDestination(actor); actor.setOrder(Types.BattleOrder.HOLD); });
                    continue;
                }
                goal = Vec3.m_82539_(group.route.get(group.index));
            }
            for (int i = 0; i < actors.size(); i++) {
                BattleActor actor = actors.get(i);
                // Offsets are centred on the goal: with 3 columns, i = 0 sits at (-1, -1) ×
                // spacing and i = 4 at (0, 0).
                Vec3 offset = new Vec3((i % columns - (columns - 1) / 2.0) * spacing, 0,
                        (i / columns - (columns - 1) / 2.0) * spacing);
                Vec3 destination = goal.m_82549_(offset);
                // Units far ahead of the formation wait for the rest to catch up.
                if (actor.entity().m_20182_().m_82557_(center) > 100
                        && actor.entity().m_20182_().m_82557_(goal) < center.m_82557_(goal)) {
                    destination = actor.entity().m_20182_();
                }
                BlockPos block = BlockPos.m_274446_(destination);
                // Entries are written only for loaded positions within 64 blocks (4096 = 64
                // squared) of the controller; otherwise the previous entries are left in place.
                if (controller.m_58904_().m_46805_(block) && block.m_123331_(controller.m_58899_()) <= 4096) {
                    actor.entity().getPersistentData().m_128356_("CommandDestination", block.m_121878_());
                    actor.entity().getPersistentData().m_128379_("CommandRally", group.order == Order.RALLY);
                    actor.setOrder(Types.BattleOrder.ADVANCE);
                }
            }
        }
    }

    public void begin() { initial = rows(); }

    /**
     * After restoring the snapshot, each old UUID is mapped to its replacement's UUID. Members
     * without a mapping are dropped, an unmapped escort becomes null, and groups left empty are
     * kept.
     */
    public void reset(Map<UUID, BattleActor> remap) {
        loadRows(initial);
        for (Group group : groups) {
            List<UUID> actorIds = new ArrayList<>();
            for (UUID original : group.members) if (remap.containsKey(original)) actorIds.add(remap.get(original).entity().m_20148_());
            group.members.clear();
            group.members.addAll(actorIds);
            if (group.escort != null) group.escort = remap.containsKey(group.escort) ? remap.get(group.escort).entity().m_20148_() : null;
        }
        controller.actors().forEach(CommandGroups::clearDestination);
    }

    /**
     * Order is stored as its ordinal and the route as a long array of encoded block positions.
     */
    public ListTag rows() {
        ListTag rows = new ListTag();
        for (Group group : groups) {
            CompoundTag row = new CompoundTag();
            row.m_128405_("Id", group.id);
            row.m_128359_("Name", group.name);
            row.m_128405_("Order", group.order.ordinal());
            row.m_128405_("Index", group.index);
            if (group.escort != null) row.m_128362_("Escort", group.escort);
            ListTag members = new ListTag();
            group.members.forEach(id -> members.add(StringTag.m_129297_(id.toString())));
            row.m_128365_("Members", members);
            row.m_128388_("Route", group.route.stream().mapToLong(BlockPos::m_121878_).toArray());
            rows.add(row);
        }
        return rows;
    }

    /**
     * Loading clamps damaged data: at most 16 groups, 64 members and 16 waypoints each; ids below
     * 1 become 1; unparseable UUID strings and waypoints beyond 64 blocks are skipped.
     */
    public void loadRows(ListTag rows) {
        groups.clear();
        next = 1;
        for (Tag base : rows) {
            if (groups.size() >= 16) break;
            CompoundTag row = (CompoundTag) base;
            Group group = new Group(Math.max(1, row.m_128451_("Id")), clean(row.m_128461_("Name")));
            // When two rows share an id, the first one loaded wins.
            if (get(group.id) != null) continue;
            group.order = Types.byId(Order.values(), row.m_128451_("Order"));
            group.index = Math.max(0, Math.min(15, row.m_128451_("Index")));
            if (row.m_128403_("Escort")) group.escort = row.m_128342_("Escort");
            for (Tag idTag : row.m_128437_("Members", Tag.TAG_STRING)) {
                if (group.members.size() >= 64) break;
                try {
                    UUID id = UUID.fromString(idTag.m_7916_());
                    if (!group.members.contains(id)) group.members.add(id);
                } catch (IllegalArgumentException ignored) {
                }
            }
            for (long encoded : row.m_128467_("Route")) {
                if (group.route.size() >= 16) break;
                BlockPos block = BlockPos.m_122022_(encoded);
                if (block.m_123331_(controller.m_58899_()) <= 4096) group.route.add(block);
            }
            // The index is clamped after route filtering: index 7 with 3 waypoints becomes 2, and
            // an empty route gives 0.
            group.index = Math.min(group.index, Math.max(0, group.route.size() - 1));
            groups.add(group);
            next = Math.max(next, group.id + 1);
        }
    }

    public void write(CompoundTag tag) {
        tag.m_128365_("CommandGroups", rows());
        tag.m_128365_("InitialGroups", initial.m_6426_());
    }

    /**
     * Live groups and the reset snapshot are read from their own keys, so loading restores both.
     */
    public void load(CompoundTag tag) {
        loadRows(tag.m_128437_("CommandGroups", Tag.TAG_COMPOUND));
        initial = tag.m_128437_("InitialGroups", Tag.TAG_COMPOUND).m_6426_();
    }
}
