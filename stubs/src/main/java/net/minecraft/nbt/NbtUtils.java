// Stand-in for Minecraft's net.minecraft.nbt.NbtUtils (not the real one): block positions as {X,Y,Z} compounds.
package net.minecraft.nbt;

import net.minecraft.core.BlockPos;

public class NbtUtils {
    public static CompoundTag m_129224_(BlockPos pos) { CompoundTag t = new CompoundTag(); t.m_128405_("X", pos.m_123341_()); t.m_128405_("Y", pos.m_123342_()); t.m_128405_("Z", pos.m_123343_()); return t; }
    public static BlockPos m_129239_(CompoundTag t) { return new BlockPos(t.m_128451_("X"), t.m_128451_("Y"), t.m_128451_("Z")); }
}
