// Stand-in for Minecraft's SoundEvents (not the real one): the two vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent f_11932_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "entity.firework_rocket.launch"));
    public static final Holder.Reference<SoundEvent> f_12355_ = new Holder.Reference<>(SoundEvent.m_262824_(new ResourceLocation("minecraft", "event.raid.horn")));
}
