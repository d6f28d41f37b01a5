// Stand-in for Minecraft's DustParticleOptions (not the real one): a coloured dust particle.
package net.minecraft.core.particles;

import java.util.Locale;
import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    private final Vector3f color; private final float scale;
    public DustParticleOptions(Vector3f color, float scale) { this.color = new Vector3f(color); this.scale = Math.max(0.01f, Math.min(4, scale)); }
    public String toString() { return String.format(Locale.ROOT, "%s %.2f %.2f %.2f %.2f", ParticleTypes.DUST, color.x, color.y, color.z, scale); }
}
