// Stand-in for Minecraft's net.minecraft.util.RandomSource (not the real one): backed by java.util.Random, not vanilla's generators; seeded 0, 1, 2 ... in order of creation, so a run repeats itself.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    java.util.concurrent.atomic.AtomicLong SEEDS = new java.util.concurrent.atomic.AtomicLong();
    static RandomSource m_216327_() { return new Random(SEEDS.getAndIncrement())::nextLong; }
    /** nextLong: every other draw is made from it. */
    long m_188505_();
    default double m_188500_() { return (m_188505_() >>> 11) * 0x1.0p-53; }
    default float m_188501_() { return (m_188505_() >>> 40) * 0x1.0p-24f; }
}
