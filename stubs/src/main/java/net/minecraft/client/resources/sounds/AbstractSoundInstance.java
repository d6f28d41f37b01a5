// Stand-in for Minecraft's AbstractSoundInstance (not the real one): stored fields; resolving yields one plain sound (no sounds.json weights or per-file volume).
package net.minecraft.client.resources.sounds;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected final ResourceLocation location; protected final SoundSource source;
    protected float f_119573_ = 1F;
    protected float f_119574_ = 1F;
    protected double f_119575_;
    protected double f_119576_;
    protected double f_119577_;
    protected boolean f_119578_;
    protected int f_119579_;
    protected SoundInstance.Attenuation attenuation = SoundInstance.Attenuation.LINEAR;
    protected boolean relative;
    protected AbstractSoundInstance(ResourceLocation location, SoundSource source, RandomSource random) { this.location = location; this.source = source; }
    public ResourceLocation m_7904_() { return location; }
    /**
     * Always a new entry and never null, even for a location with no sounds, and the random source
     * from the constructor goes unused; the game looks the location up in the sound manager and
     * gives null when it is unknown.
     */
    public WeighedSoundEvents m_6775_(SoundManager manager) { return new WeighedSoundEvents(); }
    public SoundSource m_8070_() { return source; }
    public float m_7769_() { return f_119573_; }
    public float m_7783_() { return f_119574_; }
    public boolean m_7775_() { return f_119578_; }
    public int m_7766_() { return f_119579_; }
    public SoundInstance.Attenuation m_7438_() { return attenuation; }
    public double m_7772_() { return f_119575_; }
    public double m_7780_() { return f_119576_; }
    public double m_7778_() { return f_119577_; }
    public boolean m_7796_() { return relative; }
}
