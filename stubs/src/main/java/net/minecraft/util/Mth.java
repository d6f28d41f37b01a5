// Stand-in for Minecraft's net.minecraft.util.Mth (not the real one): the math helpers the mod uses, computed as vanilla does (without its sine table).
package net.minecraft.util;

public class Mth {
    public static double m_14008_(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static int m_14045_(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
    public static float m_14121_(float cur, float target, float step) { step = Math.abs(step); return cur < target ? m_14036_(cur + step, cur, target) : m_14036_(cur - step, target, cur); }
    public static float m_14148_(float cur, float target, float step) { return m_14121_(cur, cur + m_14177_(target - cur), step); }
    public static float m_14177_(float deg) { float f = deg % 360f; if (f >= 180f) f -= 360f; if (f < -180f) f += 360f; return f; }
    public static float m_14179_(float d, float start, float end) { return start + d * (end - start); }
    public static float m_14189_(float d, float start, float end) { return start + d * m_14177_(end - start); }
}
