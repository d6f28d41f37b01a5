// Stand-in for Minecraft's CollisionGetter (not the real one): which block collision shapes a box overlaps; no entity is collidable here.
package net.minecraft.world.level;

import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface CollisionGetter extends BlockGetter {
    /** noCollision: no block's collision shape overlaps the box (touching faces do not count). */
    default boolean m_45756_(Entity entity, AABB box) { return !m_186434_(entity, box).iterator().hasNext(); }
    /** getBlockCollisions: the collision shapes (moved to their block) that overlap the box. */
    default Iterable<VoxelShape> m_186434_(Entity entity, AABB box) {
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
    WorldBorder m_6857_();
}
