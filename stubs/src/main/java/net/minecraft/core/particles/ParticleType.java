// Stand-in for Minecraft's ParticleType (not the real one): a particle kind known by its name.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public abstract class ParticleType<T extends ParticleOptions> {
    private final ResourceLocation location;
    ParticleType(String name) { location = new ResourceLocation("minecraft", name); }
    public String toString() { return location.toString(); }
}
