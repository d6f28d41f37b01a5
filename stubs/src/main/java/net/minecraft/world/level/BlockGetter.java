// Stand-in for Minecraft's BlockGetter (not the real one): reads blocks, block entities and fluids; ray casts through block shapes.
package net.minecraft.world.level;

import net.minecraft.world.level.material.FluidState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface BlockGetter {
    BlockEntity m_7702_(BlockPos pos);
    BlockState m_8055_(BlockPos pos);
    FluidState m_6425_(BlockPos pos);
    /** clip: walks the blocks along the ray in order and returns the first hit on a block's shape (or a fluid, as the context asks). */
    default BlockHitResult m_45547_(ClipContext c) {
        Vec3 a = c.from, b = c.to;
        double dx = b.f_82479_ - a.f_82479_, dy = b.f_82480_ - a.f_82480_, dz = b.f_82481_ - a.f_82481_;
        // Minecraft's miss result also carries a face, taken from the ray's direction. This call
        // passes none, only the end point and its block.
        BlockHitResult miss = new BlockHitResult(b, BlockPos.m_274561_(b.f_82479_, b.f_82480_, b.f_82481_), true);
        if (dx == 0 && dy == 0 && dz == 0) return miss;
        int x = (int) Math.floor(a.f_82479_), y = (int) Math.floor(a.f_82480_), z = (int) Math.floor(a.f_82481_);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double ix = sx == 0 ? Double.MAX_VALUE : 1 / Math.abs(dx), iy = sy == 0 ? Double.MAX_VALUE : 1 / Math.abs(dy), iz = sz == 0 ? Double.MAX_VALUE : 1 / Math.abs(dz);
        double tx = sx == 0 ? Double.MAX_VALUE : (sx > 0 ? x + 1 - a.f_82479_ : a.f_82479_ - x) * ix;
        double ty = sy == 0 ? Double.MAX_VALUE : (sy > 0 ? y + 1 - a.f_82480_ : a.f_82480_ - y) * iy;
        double tz = sz == 0 ? Double.MAX_VALUE : (sz > 0 ? z + 1 - a.f_82481_ : a.f_82481_ - z) * iz;
        while (true) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = m_8055_(pos);
            double best = Double.MAX_VALUE;
            var boxes = new java.util.ArrayList<>((c.block == ClipContext.Block.COLLIDER ? state.m_60812_(this, pos) : state.getBlock().m_5940_(state, this, pos, null)).m_83299_());
            FluidState fluid = m_6425_(pos);
            if (c.fluid == ClipContext.Fluid.ANY ? !fluid.m_76178_() : c.fluid == ClipContext.Fluid.SOURCE_ONLY && fluid.m_76170_()) boxes.add(new AABB(0, 0, 0, 1, fluid.m_76155_(this, pos), 1));
            for (AABB box : boxes) {
                // slab test of the segment a + t * d against the box moved to pos
                double lo = 0, hi = 1;
                double[] o = { a.f_82479_ - x, a.f_82480_ - y, a.f_82481_ - z }, d = { dx, dy, dz }, min = { box.f_82288_, box.f_82289_, box.f_82290_ }, max = { box.f_82291_, box.f_82292_, box.f_82293_ };
                for (int i = 0; i < 3 && lo <= hi; i++) {
                    if (d[i] == 0) { if (o[i] < min[i] || o[i] > max[i]) lo = 2; continue; }
                    double t1 = (min[i] - o[i]) / d[i], t2 = (max[i] - o[i]) / d[i];
                    if (t1 > t2) { double t = t1; t1 = t2; t2 = t; }
                    lo = Math.max(lo, t1); hi = Math.min(hi, t2);
                }
                if (lo <= hi) best = Math.min(best, lo);
            }
            // Minecraft's hit result records which face of the shape the ray struck. This call
            // passes no face, only the hit point and the block.
            if (best <= 1) return new BlockHitResult(new Vec3(a.f_82479_ + dx * best, a.f_82480_ + dy * best, a.f_82481_ + dz * best), pos, false);
            double next = Math.min(tx, Math.min(ty, tz));
            if (next > 1) return miss;
            if (tx == next) { x += sx; tx += ix; } else if (ty == next) { y += sy; ty += iy; } else { z += sz; tz += iz; }
        }
    }
}
