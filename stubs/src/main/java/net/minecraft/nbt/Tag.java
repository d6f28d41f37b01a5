// Stand-in for Minecraft's net.minecraft.nbt.Tag (not the real one): a typed NBT value; toString is its SNBT text.
package net.minecraft.nbt;

public interface Tag {
    public static final byte TAG_STRING = 8;
    public static final byte TAG_COMPOUND = 10;
    /** getId: 1 byte, 2 short, 3 int, 4 long, 5 float, 6 double, 7 byte[], 8 string, 9 list, 10 compound, 11 int[], 12 long[]. */
    byte m_7060_();
    default String m_7916_() { return toString(); }
    Tag m_6426_();
}
