// Stand-in for Minecraft's FluidState (not the real one): no fluid, or still water source (no flow, no levels).
package net.minecraft.world.level.material;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.core.BlockPos;

public class FluidState {
    private static final Fluid EMPTY_FLUID = new Fluid("minecraft:empty") { }, WATER_FLUID = new Fluid("minecraft:water") { };
    public static final FluidState EMPTY = new FluidState(EMPTY_FLUID), WATER = new FluidState(WATER_FLUID);
    private final Fluid fluid;
    private FluidState(Fluid fluid) { this.fluid = fluid; }
    public boolean m_205070_(TagKey<Fluid> tag) { return fluid == WATER_FLUID && tag == FluidTags.f_13131_; }
    /** Surface height within the block: full under more of the same fluid, else a source's 8/9. */
    public float m_76155_(BlockGetter level, BlockPos pos) { return m_76178_() ? 0 : level.m_6425_(pos.m_7494_()).fluid == fluid ? 1 : 8 / 9f; }
    public boolean m_76170_() { return !m_76178_(); }
    public boolean m_76178_() { return fluid == EMPTY_FLUID; }
    public String toString() { return fluid.toString(); }
}
