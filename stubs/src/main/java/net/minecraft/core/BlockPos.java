// Stand-in for Minecraft's net.minecraft.core.BlockPos (not the real one): immutable block coordinates, packed to a long as vanilla packs them (26/12/26 bits).
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    public BlockPos(int x, int y, int z) { super(x, y, z); }
    public static BlockPos m_122022_(long p) { return new BlockPos((int) (p >> 38), (int) (p << 52 >> 52), (int) (p << 26 >> 38)); }
    public long m_121878_() { return ((long) m_123341_() & 0x3FFFFFFL) << 38 | ((long) m_123343_() & 0x3FFFFFFL) << 12 | (long) m_123342_() & 0xFFFL; }
    public static BlockPos m_274446_(Position p) { return m_274561_(p.m_7096_(), p.m_7098_(), p.m_7094_()); }
    public static BlockPos m_274561_(double x, double y, double z) { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    public BlockPos m_7494_() { return m_6630_(1); }
    public BlockPos m_6630_(int n) { return m_7918_(0, n, 0); }
    public BlockPos m_7495_() { return m_6630_(-1); }
    public BlockPos m_5484_(Direction d, int n) { return m_7918_(d.m_122429_() * n, d.m_122430_() * n, d.m_122431_() * n); }
    public BlockPos m_121945_(Direction d) { return m_5484_(d, 1); }
    public BlockPos m_7918_(int dx, int dy, int dz) { return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz); }
    public BlockPos m_121996_(Vec3i o) { return m_7918_(-o.m_123341_(), -o.m_123342_(), -o.m_123343_()); }
    public BlockPos m_7949_() { return this; }
    public Vec3 m_252807_() { return Vec3.m_82512_(this); }
}
