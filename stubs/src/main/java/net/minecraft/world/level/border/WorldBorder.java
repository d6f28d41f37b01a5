// Stand-in for Minecraft's WorldBorder (not the real one): vanilla's default still border (59999968 wide around 0,0); no shrinking or damage.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private final double half = 59999968 / 2d;
    public boolean m_61937_(BlockPos pos) {
        return pos.m_123341_() + 1 > -half && pos.m_123341_() < half && pos.m_123343_() + 1 > -half && pos.m_123343_() < half;
    }
}
