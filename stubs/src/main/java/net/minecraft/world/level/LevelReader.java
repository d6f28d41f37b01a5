// Stand-in for Minecraft's LevelReader (not the real one): everything is loaded; heights come from scanning a column's blocks.
package net.minecraft.world.level;

import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.core.BlockPos;

public interface LevelReader extends BlockGetter, CollisionGetter, LevelHeightAccessor {
    default boolean m_46805_(BlockPos pos) { return true; }
    default boolean m_46832_(BlockPos from, BlockPos to) { return true; }
    default boolean m_46859_(BlockPos pos) { return m_8055_(pos).m_60795_(); }
    /** getHeight: the y above the top block that blocks motion (has a collision shape or holds fluid). */
    default int m_6924_(Heightmap.Types type, int x, int z) {
        for (int y = m_151558_() - 1; y >= m_141937_(); y--) {
            BlockPos pos = new BlockPos(x, y, z);
            if (!m_8055_(pos).m_60812_(this, pos).m_83281_() || !m_6425_(pos).m_76178_()) return y + 1;
        }
        return m_141937_();
    }
}
