// Stand-in for Minecraft's SoundType (not the real one): a named group of block sounds, by name only.
package net.minecraft.world.level.block;

public class SoundType {
    private final String name;
    private SoundType(String name) { this.name = name; }
    public static final SoundType f_56736_ = new SoundType("wood"), f_56742_ = new SoundType("stone"), f_56743_ = new SoundType("metal"), f_56745_ = new SoundType("wool");
    public String toString() { return name; }
}
