// Stand-in for Minecraft's net.minecraft.core.Rotations (not the real one): three angles in degrees, wrapped to (-360, 360).
package net.minecraft.core;

public class Rotations {
    private final float x, y, z;
    public Rotations(float x, float y, float z) { this.x = f(x); this.y = f(y); this.z = f(z); }
    private static float f(float v) { return Float.isFinite(v) ? v % 360f : 0f; }
    public float m_123156_() { return x; }
    public float m_123157_() { return y; }
    @Override public boolean equals(Object o) { return o instanceof Rotations r && r.x == x && r.y == y && r.z == z; }
    @Override public int hashCode() { return java.util.Objects.hash(x, y, z); }
}
