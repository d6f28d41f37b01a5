// Stand-in for Minecraft's net.minecraft.world.phys.BlockHitResult (not the real one): a ray hit (or miss) on a block; the face and inside flag are not kept (nothing reads them).
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class BlockHitResult extends HitResult {
    private final BlockPos pos; private final boolean miss;
    /** miss: nothing was hit; location is where the ray ended. */
    public BlockHitResult(Vec3 location, BlockPos pos, boolean miss) { super(location); this.pos = pos; this.miss = miss; }
    public BlockPos m_82425_() { return pos; }
    public HitResult.Type m_6662_() { return miss ? HitResult.Type.MISS : HitResult.Type.BLOCK; }
}
