// Stand-in for Minecraft's SimpleSoundInstance (not the real one): all twelve values stored as given.
package net.minecraft.client.resources.sounds;

import net.minecraft.util.RandomSource;
import net.minecraft.sounds.SoundSource;
import net.minecraft.resources.ResourceLocation;

public class SimpleSoundInstance extends AbstractSoundInstance {
    public SimpleSoundInstance(ResourceLocation location, SoundSource source, float volume, float pitch, RandomSource random, boolean looping, int delay, SoundInstance.Attenuation attenuation, double x, double y, double z, boolean relative) {
        super(location, source, random); f_119573_ = volume; f_119574_ = pitch; f_119578_ = looping; f_119579_ = delay; this.attenuation = attenuation; f_119575_ = x; f_119576_ = y; f_119577_ = z; this.relative = relative;
    }
}
