// Stand-in for Minecraft's net.minecraft.core.Direction (not the real one): the six faces with their steps, opposites, yaw and clockwise turn.
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0, -1), UP(0, 1, 0, -1), NORTH(0, 0, -1, 2), SOUTH(0, 0, 1, 0), WEST(-1, 0, 0, 1), EAST(1, 0, 0, 3);
    private final int dx, dy, dz, data2d;
    Direction(int dx, int dy, int dz, int data2d) { this.dx = dx; this.dy = dy; this.dz = dz; this.data2d = data2d; }
    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};
    public static Direction m_122364_(double yaw) { return BY_2D[(int) Math.floor(yaw / 90.0 + 0.5) & 3]; }
    public Direction m_122424_() { return values()[ordinal() ^ 1]; }
    public Direction m_122427_() { if (data2d < 0) throw new IllegalStateException("Unable to get Y-rotated facing of " + this); return BY_2D[(data2d + 1) & 3]; }
    public float m_122435_() { return (data2d & 3) * 90; }
    public Vec3i m_122436_() { return new Vec3i(dx, dy, dz); }
    public int m_122429_() { return dx; }
    public int m_122430_() { return dy; }
    public int m_122431_() { return dz; }
    // getNearest: the face whose normal points most along (x, y, z)
    @Override public String toString() { return name().toLowerCase(java.util.Locale.ROOT); }
}
