// Stand-in for Minecraft's net.minecraft.world.phys.shapes.VoxelShape (not the real one): a plain list of boxes in block-local units, no voxel grid.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class VoxelShape {
    private final List<AABB> boxes;
    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }
    public boolean m_83281_() { return boxes.isEmpty(); }
    public List<AABB> m_83299_() { return boxes; }
    /** clip: the ray from -> to against this shape placed at pos; null if it misses, an inside hit if it starts inside. */
    public BlockHitResult m_83220_(Vec3 from, Vec3 to, BlockPos pos) {
        if (boxes.isEmpty()) return null;
        Vec3 d = to.m_82546_(from);
        if (d.m_82556_() < 1.0E-7) return null;
        Vec3 in = from.m_82549_(d.m_82490_(0.001));
        for (AABB b : boxes) if (b.m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()).m_82390_(in)) return new BlockHitResult(in, Direction.m_122372_(d.f_82479_, d.f_82480_, d.f_82481_).m_122424_(), pos, true);
        return AABB.m_82342_(boxes, from, to, pos);
    }
    @Override public String toString() { return "VoxelShape" + boxes; }
}
