// Stand-in for Minecraft's ParticleOptions (not the real one): a particle to show; its toString names it.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
