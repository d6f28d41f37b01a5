/*
 * Arranges selected battle actors into a row, wedge or grid at a destination, or turns the group
 * 90 degrees about its average position. apply checks every member and target in a first pass that
 * returns a message on the first failure. Only then does a second pass move entities, routes,
 * facing and boxes, so a failure moves nothing.
 */
package com.zensazo;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class FormationLayout {
    /**
     * Shape 1 is a centred row along x. Shape 2 is a wedge with index 0 at the tip, odd indices to
     * -x and even to +x, one row back per pair (index 3 gives (-2s, 2s)). Other shapes form a
     * centred grid, so count 5 uses 3 columns and puts index 4 at (0, 0.5s).
     */
    public static Vec3 offset(int index, int count, int shape, double spacing) {
        if (shape == 1) return new Vec3((index - (count - 1) / 2.0) * spacing, 0.0, 0.0);
        if (shape == 2) return index == 0 ? Vec3.f_82478_
            : new Vec3((index % 2 == 0 ? 1 : -1) * ((index + 1) / 2) * spacing, 0.0, ((index + 1) / 2) * spacing);
        int columns = (int) Math.ceil(Math.sqrt(count));
        return new Vec3((index % columns - (columns - 1) / 2.0) * spacing, 0.0,
            (index / columns - (Math.ceil((double) count / columns) - 1.0) / 2.0) * spacing);
    }

    public static String apply(ServerPlayer player, List<BattleActor> selected, BlockPos destination, int value, boolean rotate) {
        if (selected.stream().anyMatch(a -> !FormationPlanner.editable(player, a))) return "Selection is not editable.";
        if (selected.stream().anyMatch(a -> a instanceof DioramaVehicleEntity v && v.kind().silo()))
            return "Move silos by picking them up and placing them again.";
        // tens digit selects the shape, units digit the clearance in blocks
        int shape = Math.floorMod(value / 10, 4); int gap = Math.max(1, Math.min(6, value % 10));
        // The widest horizontal box side in the selection plus the gap sets the spacing; an empty
        // selection falls back to 1.
        double spacing = selected.stream().mapToDouble(a -> Math.max(a.entity().m_20191_().m_82362_(), a.entity().m_20191_().m_82385_())).max().orElse(1) + gap;
        Vec3 center = new Vec3(selected.stream().mapToDouble(a -> a.entity().m_20185_()).average().orElse(0),
            0, selected.stream().mapToDouble(a -> a.entity().m_20189_()).average().orElse(0));
        List<AABB> boxes = new ArrayList<>(); List<Vec3> targets = new ArrayList<>();
        for (int i = 0; i < selected.size(); i++) {
            BattleActor actor = selected.get(i); Vec3 current = actor.entity().m_20182_();
            // Rotation maps (x, z) to (cx - (z - cz), cz + (x - cx)), keeping height; with centre
            // (0, 0), point (2, 1) becomes (-1, 2).
            Vec3 target = rotate ? new Vec3(center.f_82479_ - (current.f_82481_ - center.f_82481_), current.f_82480_,
                center.f_82481_ + (current.f_82479_ - center.f_82479_)) : Vec3.m_82539_(destination).m_82549_(offset(i, selected.size(), shape, spacing));
            AABB box = actor.entity().m_20191_().m_82383_(target.m_82546_(current));
            // Rotated ships swap their x and z extents around the target, keeping the shifted
            // box's top.
            if (rotate && actor instanceof DioramaVehicleEntity ship && ship.kind().ship()) {
                double hx = box.m_82385_() / 2, hz = box.m_82362_() / 2;
                box = new AABB(target.f_82479_ - hx, target.f_82480_, target.f_82481_ - hz, target.f_82479_ + hx, box.f_82292_, target.f_82481_ + hz);
            }
            // Each box is compared only with earlier members' boxes.
            for (AABB other : boxes) if (other.m_82381_(box)) return "Rotated hulls would overlap. Increase spacing first.";
            boxes.add(box);
            // Squared distances: targets must lie within 48 blocks of the player and 64 of any
            // controller, be loaded, and be free of blocks and unselected actors.
            if (player.m_20238_(target) > 48 * 48 || !player.m_9236_().m_46805_(BlockPos.m_274446_(target))
                || player.m_9236_().m_186434_(actor.entity(), box).iterator().hasNext()
                || !player.m_9236_().m_6249_(actor.entity(), box, entity -> entity instanceof BattleActor && !selected.contains(entity)).isEmpty()
                || actor.controller() != null && target.m_82557_(actor.controller().m_58899_().m_252807_()) > 64 * 64)
                return "Formation blocked or outside range. No toys moved.";
            targets.add(target);
        }
        for (int i = 0; i < selected.size(); i++) {
            BattleActor actor = selected.get(i); Vec3 old = actor.entity().m_20182_(), next = targets.get(i);
            // Route points get the same rotation or shift as their actor.
            for (int r = 0; r < actor.route().size(); r++) {
                Vec3 q = Vec3.m_82539_(actor.route().get(r));
                actor.route().set(r, BlockPos.m_274446_(rotate ? new Vec3(center.f_82479_ - (q.f_82481_ - center.f_82481_), q.f_82480_,
                    center.f_82481_ + (q.f_82479_ - center.f_82479_)) : q.m_82549_(next.m_82546_(old))));
            }
            actor.entity().m_146884_(next);
            if (rotate) { float yaw = actor.entity().m_146908_() + 90; if (actor instanceof ArmyManEntity soldier) soldier.face(yaw); else actor.entity().m_146922_(yaw); }
            // Applies the first-pass box, including swapped ship extents.
            actor.entity().m_20011_(boxes.get(i));
        }
        return rotate ? "Formation rotated 90 degrees." : "Formation arranged with " + gap + " blocks of clearance.";
    }
}
