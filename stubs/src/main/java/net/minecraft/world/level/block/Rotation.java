// Stand-in for Minecraft's Rotation (not the real one): quarter turns about the vertical axis.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;
    public Direction m_55954_(Direction dir) {
        if (dir == Direction.UP || dir == Direction.DOWN) return dir;
        for (int i = 0; i < ordinal(); i++) dir = dir.m_122427_();
        return dir;
    }
}
