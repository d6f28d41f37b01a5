// Stand-in for Minecraft's ClipContext (not the real one): a ray cast from one point to another, against block shapes and maybe fluids.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    final Vec3 from, to; final ClipContext.Block block; final ClipContext.Fluid fluid;
    public ClipContext(Vec3 from, Vec3 to, ClipContext.Block block, ClipContext.Fluid fluid, Entity entity) { this.from = from; this.to = to; this.block = block; this.fluid = fluid; }
public enum Block {
        /** COLLIDER: collision shapes; OUTLINE and VISUAL: the block's shape. */
        COLLIDER, OUTLINE, VISUAL;
}
public enum Fluid {
        NONE, SOURCE_ONLY, ANY;
}
}
