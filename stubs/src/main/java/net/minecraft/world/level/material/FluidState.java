// Stand-in for Minecraft's FluidState (not the real one): no fluid, or still water source (no flow, no levels).
package net.minecraft.world.level.material;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.core.BlockPos;

public class FluidState {
    public static final FluidState EMPTY = new FluidState(), WATER = new FluidState();
    public boolean m_205070_(TagKey<Fluid> tag) { return this == WATER && tag == FluidTags.f_13131_; }
    /** Surface height within the block: full under more water, else a source's 8/9. */
    public float m_76155_(BlockGetter level, BlockPos pos) { return m_76178_() ? 0 : level.m_6425_(pos.m_7494_()) == this ? 1 : 8 / 9f; }
    public boolean m_76170_() { return this == WATER; }
    public boolean m_76178_() { return this == EMPTY; }
}
