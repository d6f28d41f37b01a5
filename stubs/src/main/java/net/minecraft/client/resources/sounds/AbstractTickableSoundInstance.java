// Stand-in for Minecraft's AbstractTickableSoundInstance (not the real one): a stored sound that can stop itself.
package net.minecraft.client.resources.sounds;

import net.minecraft.util.RandomSource;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public abstract class AbstractTickableSoundInstance extends AbstractSoundInstance implements TickableSoundInstance {
    private boolean stopped;
    protected AbstractTickableSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) { super(sound.m_11660_(), source, random); }
    public boolean m_7801_() { return stopped; }
    protected final void m_119609_() { stopped = true; }
}
