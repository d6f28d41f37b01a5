// Stand-in for Minecraft's Mirror (not the real one): only NONE, since nothing in the stand-in mirrors blocks (no structures).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE;
    public Rotation m_54846_(Direction dir) { return Rotation.NONE; }
}
