/*
 * Applies area damage around a point for a battle actor and shows an explosion effect there. Only
 * enemies of the owner inside a sphere with a clear block line to the center take damage, scaled
 * down by distance.
 */
package com.zensazo;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class VehicleCombat {
    private VehicleCombat() {}
    public static void blast(BattleActor owner, Vec3 center, double radius, float strength) {
        // Nothing happens unless the owner's level is a ServerLevel: no damage and no particles.
        if (!(owner.entity().m_9236_() instanceof ServerLevel level)) return;
        // The query box is a cube around the center, so its corners lie beyond the radius; the
        // distance check below trims the cube to a sphere. Candidates are filtered by the owner's
        // enemy test.
        for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(radius), owner::enemy)) {
            double distance = target.m_20191_().m_82399_().m_82554_(center);
            if (distance > radius) continue;
            // Damage needs a ray from the center to the target's box center that hits no block
            // collider; a wall in between blocks the hit.
            if (level.m_45547_(new ClipContext(center, target.m_20191_().m_82399_(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner.entity())).m_6662_() == HitResult.Type.MISS) {
                // The field is zeroed just before the damage call. With strength 10 and a target
                // at half the radius the damage is 10 × (1 − 0.175) = 8.25.
                target.f_19802_ = 0;
                // Damage falls off linearly to 65% at the edge of the radius
                target.m_6469_(level.m_269111_().m_269333_(owner.entity()), strength * (float)(1.0 - 0.35 * distance / radius));
            }
        }
        // Both particle bursts are sent even when no target was hit.
        level.m_8767_(ParticleTypes.f_123813_, center.f_82479_, center.f_82480_, center.f_82481_, 1, 0, 0, 0, 0);
        level.m_8767_(ParticleTypes.f_123797_, center.f_82479_, center.f_82480_, center.f_82481_, 16, 0.4, 0.3, 0.4, 0.1);
    }
}
