// Stand-in for Minecraft's WeighedSoundEvents (not the real one): a resolved sound, with no weighted variants or per-file volume.
package net.minecraft.client.sounds;

public class WeighedSoundEvents {
}
