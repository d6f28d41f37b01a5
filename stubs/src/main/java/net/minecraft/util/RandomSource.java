// Stand-in for Minecraft's net.minecraft.util.RandomSource (not the real one): backed by java.util.Random, not vanilla's generators.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource m_216327_() { return new Random()::nextLong; }
    /** nextLong: every other draw is made from it. */
    long m_188505_();
    default double m_188500_() { return (m_188505_() >>> 11) * 0x1.0p-53; }
    default float m_188501_() { return (m_188505_() >>> 40) * 0x1.0p-24f; }
}
