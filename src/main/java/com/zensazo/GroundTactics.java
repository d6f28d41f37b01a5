/*
 * Steers battle units on the ground. move() remembers each unit's last position in its persistent
 * data, so it can count how many calls in a row the unit has not moved. It then nudges the
 * destination away from same-team allies standing close by. After four stalls it tries a sideways
 * detour before falling back to ordinary navigation. cover() is a throttled check that sends a
 * wounded unit to a nearby free spot where a block hides it from the target.
 */
package com.zensazo;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class GroundTactics {
    private GroundTactics() {}

    /** Committed destination with routing around repeated obstacle blockage and same-team separation. */
    public static void move(PathfinderMob unit, Vec3 destination) {
        // Only BattleActor units not under a HOLD order are steered. Anything else returns without
        // touching its navigation or stored data.
        if (!(unit instanceof BattleActor actor) || actor.order() == Types.BattleOrder.HOLD) return;
        CompoundTag data = unit.getPersistentData();
        Vec3 last = new Vec3(data.m_128459_("PathX"), data.m_128459_("PathY"), data.m_128459_("PathZ"));
        // Moving less than 0.1 blocks since the previous call (squared distance under 0.01) counts
        // as a stall. Any real movement resets the count to zero.
        int stalls = unit.m_20182_().m_82557_(last) < 0.01 ? data.m_128451_("PathStall") + 1 : 0;
        data.m_128405_("PathStall", stalls);
        data.m_128347_("PathX", unit.m_20185_()); data.m_128347_("PathY", unit.m_20186_()); data.m_128347_("PathZ", unit.m_20189_());
        Vec3 separation = Vec3.f_82478_;
        // Each operational ally on the same battle and team inside the unit's box grown by 1.2
        // adds a push of length 0.7 directly away from itself.
        for (LivingEntity other : unit.m_9236_().m_6443_(LivingEntity.class, unit.m_20191_().m_82400_(1.2),
                other -> other != unit && other instanceof BattleActor ally && actor.sameBattle(other) && ally.armyTeam() == actor.armyTeam() && ally.operational())) {
            // An ally standing almost exactly on the unit has no usable horizontal direction, so
            // it adds no push.
            Vec3 away = unit.m_20182_().m_82546_(other.m_20182_()); if (away.m_165925_() > .01) separation = separation.m_82549_(away.m_82541_().m_82490_(.7));
        }
        // The push is applied only while the unit is more than 2 blocks from the destination. This
        // lets crowded units still reach the final spot itself.
        if (separation.m_82556_() > 0 && unit.m_20182_().m_82557_(destination) > 4) destination = destination.m_82549_(separation.m_82541_().m_82490_(.8));
        if (stalls >= 4) {
            Vec3 forward = destination.m_82546_(unit.m_20182_()).m_82541_();
            // The detour side comes from the entity id's parity and flips every four stalls. For
            // an even id, stalls 4 to 7 give side -1, and stalls 8 to 11 give side 1.
            int side = unit.m_19879_() % 2 == 0 ? 1 : -1; if ((stalls / 4) % 2 != 0) side = -side;
            // (-z, x) is the forward direction turned 90 degrees in the horizontal plane. The
            // detour lies 2 blocks to that side and 1.5 blocks ahead.
            Vec3 detour = unit.m_20182_().m_82520_(-forward.f_82481_ * side * 2, 0, forward.f_82479_ * side * 2).m_82549_(forward.m_82490_(1.5));
            Path path = unit.m_21573_().m_7864_(BlockPos.m_274446_(detour), 0);
            // A detour is used only when a reaching path exists. Otherwise control falls through
            // to the plain move below.
            if (path != null && path.m_77403_()) { unit.m_21573_().m_26536_(path, 1); data.m_128359_("MovementStatus", "Going around obstacle"); return; }
        }
        boolean ok = unit.m_21573_().m_26519_(destination.f_82479_, destination.f_82480_, destination.f_82481_, 1);
        data.m_128359_("MovementStatus", ok ? "Moving" : "Route blocked: clear terrain or change waypoint");
    }

    /** Moves a wounded unit to a nearby reachable spot that blocks the enemy's line of sight. */
    public static boolean cover(ArmyManEntity unit, LivingEntity target) {
        // Cover is sought only when the unit is not holding, has at most 65% health, and is at
        // least 4 blocks from the target. Each unit checks on one tick in 40, offset by its id so
        // units do not all check on the same tick.
        if (unit.order() == Types.BattleOrder.HOLD || unit.m_21223_() > unit.m_21233_() * .65F || unit.m_20280_(target) < 16 || ((unit.f_19797_ + unit.m_19879_()) % 40) != 0) return false;
        for (int i = 0; i < 8; i++) {
            // The eight candidates sit on a circle of radius 2, spaced 45 degrees apart.
            double angle = Math.PI * i / 4; Vec3 point = unit.m_20182_().m_82520_(Math.cos(angle) * 2, 0, Math.sin(angle) * 2);
            AABB body = unit.m_20191_().m_82383_(point.m_82546_(unit.m_20182_()));
            // A spot is kept only if the unit's box fits there and the same box lowered by 0.15
            // collides. That means there is solid footing under it.
            if (!unit.m_9236_().m_45756_(unit, body) || unit.m_9236_().m_45756_(unit, body.m_82386_(0, -.15, 0))) continue;
            BlockHitResult block = unit.m_9236_().m_45547_(new ClipContext(target.m_146892_(), point.m_82520_(0, .3, 0), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, unit));
            // A ray from the target's eyes that reaches the spot without hitting a block means the
            // spot is exposed, so it is skipped.
            if (block.m_6662_() == HitResult.Type.MISS) continue;
            Path path = unit.m_21573_().m_7864_(BlockPos.m_274446_(point), 0);
            // CoverUntil is set 30 units ahead on the unit's animation clock.
            if (path != null && path.m_77403_()) { unit.m_21573_().m_26536_(path, 1); unit.getPersistentData().m_128405_("CoverUntil", unit.animationClock() + 30); unit.getPersistentData().m_128359_("MovementStatus", "Taking cover"); return true; }
        }
        return false;
    }
}
