// Stand-in for Forge's PlaySoundEvent (not the real one): the sound about to play, which listeners may replace or clear (null: silent).
package net.minecraftforge.client.event.sound;

import net.minecraftforge.eventbus.api.Event;
import net.minecraft.client.resources.sounds.SoundInstance;

public class PlaySoundEvent extends Event {
    private SoundInstance sound;
    public PlaySoundEvent(SoundInstance sound) { this.sound = sound; }
    public SoundInstance getSound() { return sound; }
    public void setSound(SoundInstance sound) { this.sound = sound; }
}
