// Stand-in for Minecraft's Path (not the real one): a straight path to a target block, no path finding; the navigation says whether it reaches.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

public class Path {
    private final BlockPos target; private final boolean reached;
    public Path(BlockPos target, boolean reached) { this.target = target; this.reached = reached; }
    public BlockPos getTarget() { return target; }
    public boolean m_77403_() { return reached; }
}
