// Stand-in for Minecraft's Mirror (not the real one): a flip across the north-south or the east-west axis.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;
    /** The turn that mirrors a facing: a half turn for facings across the mirror plane. */
    public Rotation m_54846_(Direction dir) {
        boolean alongZ = dir == Direction.NORTH || dir == Direction.SOUTH, alongX = dir == Direction.WEST || dir == Direction.EAST;
        return this == LEFT_RIGHT && alongZ || this == FRONT_BACK && alongX ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }
}
