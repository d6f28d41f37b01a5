// Stand-in for Minecraft's ParticleTypes (not the real one): the vanilla particle kinds the mod shows, by name.
package net.minecraft.core.particles;

public class ParticleTypes {
    public static final SimpleParticleType f_123744_ = new SimpleParticleType("flame"), f_123747_ = new SimpleParticleType("flash"),
        f_123748_ = new SimpleParticleType("happy_villager"), f_123755_ = new SimpleParticleType("large_smoke"), f_123762_ = new SimpleParticleType("smoke"),
        f_123769_ = new SimpleParticleType("splash"), f_123795_ = new SimpleParticleType("bubble"), f_123796_ = new SimpleParticleType("cloud"),
        f_123797_ = new SimpleParticleType("crit"), f_123810_ = new SimpleParticleType("end_rod"), f_123812_ = new SimpleParticleType("explosion_emitter"),
        f_123813_ = new SimpleParticleType("explosion");
    public static final ParticleType<ItemParticleOption> f_123752_ = new ParticleType<>("item") { };
    static final ParticleType<DustParticleOptions> DUST = new ParticleType<>("dust") { };
}
