// Stand-in for Minecraft's SoundType (not the real one): the block sound groups the mod names, as bare markers (blocks keep no sounds).
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType f_56736_ = new SoundType(), f_56742_ = new SoundType(), f_56743_ = new SoundType(), f_56745_ = new SoundType();
}
