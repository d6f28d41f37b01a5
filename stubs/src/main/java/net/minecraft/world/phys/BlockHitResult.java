// Stand-in for Minecraft's net.minecraft.world.phys.BlockHitResult (not the real one): a ray hit (or miss) on a block face.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    private final Direction face; private final BlockPos pos; private final boolean miss, inside;
    public BlockHitResult(Vec3 location, Direction face, BlockPos pos, boolean inside) { this(false, location, face, pos, inside); }
    private BlockHitResult(boolean miss, Vec3 location, Direction face, BlockPos pos, boolean inside) { super(location); this.miss = miss; this.face = face; this.pos = pos; this.inside = inside; }
    /** miss: nothing was hit; location is where the ray ended. */
    public static BlockHitResult m_82426_(Vec3 location, Direction face, BlockPos pos) { return new BlockHitResult(true, location, face, pos, false); }
    public BlockPos m_82425_() { return pos; }
    /** getDirection: the face that was hit. */
    public Direction m_82434_() { return face; }
    /** isInside: the ray started inside the block. */
    public boolean m_82436_() { return inside; }
    public HitResult.Type m_6662_() { return miss ? HitResult.Type.MISS : HitResult.Type.BLOCK; }
}
