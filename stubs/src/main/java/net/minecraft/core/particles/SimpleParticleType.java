// Stand-in for Minecraft's SimpleParticleType (not the real one): a particle kind with no options.
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    SimpleParticleType(String name) { super(name); }
}
