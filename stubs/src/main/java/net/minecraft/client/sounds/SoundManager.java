// Stand-in for Minecraft's SoundManager (not the real one): nothing is heard; each played sound fires PlaySoundEvent, is recorded in Game.sounds, and tickable ones are ticked until they stop.
package net.minecraft.client.sounds;

import java.util.*;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import standin.Game;

public class SoundManager {
    private final List<TickableSoundInstance> ticking = new ArrayList<>();
    public void m_120367_(SoundInstance sound) {
        PlaySoundEvent event = new PlaySoundEvent(sound);
        Game.forgeBus.post(event);
        SoundInstance s = event.getSound();
        if (s == null) return;
        if (s instanceof TickableSoundInstance t) { if (t.m_7801_()) return; ticking.add(t); }
        Game.sounds.add(String.format(Locale.ROOT, "%s@%d,%d,%d volume %.2f%s", s.m_7904_(), (int) Math.floor(s.m_7772_()), (int) Math.floor(s.m_7780_()), (int) Math.floor(s.m_7778_()), s.m_7769_(), s.m_7775_() ? " looping" : ""));
    }
    /**
     * Stop only drops the sound from ticking here; Minecraft's SoundManager also halts its
     * playback.
     */
    public void m_120399_(SoundInstance sound) { ticking.remove(sound); }
    /** One client tick: tick each playing tickable sound, drop the stopped ones. */
    public void tick() { for (TickableSoundInstance t : new ArrayList<>(ticking)) { if (!t.m_7801_()) t.m_7788_(); if (t.m_7801_()) ticking.remove(t); } }
}
