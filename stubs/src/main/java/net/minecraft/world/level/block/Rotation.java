// Stand-in for Minecraft's Rotation (not the real one): only NONE, since nothing in the stand-in rotates blocks (no structures).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Rotation {
    NONE;
    public Direction m_55954_(Direction dir) { return dir; }
}
