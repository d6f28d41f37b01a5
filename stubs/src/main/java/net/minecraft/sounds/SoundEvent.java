// Stand-in for Minecraft's SoundEvent (not the real one): a sound known by its name; playing it is only recorded.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;
    private SoundEvent(ResourceLocation location) { this.location = location; }
    public static SoundEvent m_262824_(ResourceLocation id) { return new SoundEvent(id); }
    public ResourceLocation m_11660_() { return location; }
    public String toString() { return location.toString(); }
}
