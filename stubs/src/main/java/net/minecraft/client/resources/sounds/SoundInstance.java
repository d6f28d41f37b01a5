// Stand-in for Minecraft's SoundInstance (not the real one): what a sound to play says about itself.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;

public interface SoundInstance {
    ResourceLocation m_7904_();
    WeighedSoundEvents m_6775_(SoundManager manager);
    SoundSource m_8070_();
    float m_7769_();
    float m_7783_();
    boolean m_7775_();
    int m_7766_();
    SoundInstance.Attenuation m_7438_();
    double m_7772_();
    double m_7780_();
    double m_7778_();
    boolean m_7796_();
    public enum Attenuation {
        NONE, LINEAR;
    }
}
