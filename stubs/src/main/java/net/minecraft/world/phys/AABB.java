// Stand-in for Minecraft's net.minecraft.world.phys.AABB (not the real one): an immutable axis-aligned box with vanilla's tests and ray clip.
package net.minecraft.world.phys;

import java.util.Optional;
import net.minecraft.core.BlockPos;

public class AABB {
    public final double f_82288_, f_82289_, f_82290_, f_82291_, f_82292_, f_82293_;
    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        f_82288_ = Math.min(x1, x2); f_82289_ = Math.min(y1, y2); f_82290_ = Math.min(z1, z2);
        f_82291_ = Math.max(x1, x2); f_82292_ = Math.max(y1, y2); f_82293_ = Math.max(z1, z2);
    }
    public AABB(BlockPos p) { this(p.m_123341_(), p.m_123342_(), p.m_123343_(), p.m_123341_() + 1, p.m_123342_() + 1, p.m_123343_() + 1); }
    public AABB(Vec3 a, Vec3 b) { this(a.f_82479_, a.f_82480_, a.f_82481_, b.f_82479_, b.f_82480_, b.f_82481_); }
    public double m_82362_() { return f_82291_ - f_82288_; }
    public double m_82385_() { return f_82293_ - f_82290_; }
    public boolean m_82381_(AABB o) { return f_82288_ < o.f_82291_ && f_82291_ > o.f_82288_ && f_82289_ < o.f_82292_ && f_82292_ > o.f_82289_ && f_82290_ < o.f_82293_ && f_82293_ > o.f_82290_; }
    public AABB m_82383_(Vec3 v) { return m_82386_(v.f_82479_, v.f_82480_, v.f_82481_); }
    public AABB m_82386_(double dx, double dy, double dz) { return new AABB(f_82288_ + dx, f_82289_ + dy, f_82290_ + dz, f_82291_ + dx, f_82292_ + dy, f_82293_ + dz); }
    public boolean m_82390_(Vec3 p) { return p.f_82479_ >= f_82288_ && p.f_82479_ < f_82291_ && p.f_82480_ >= f_82289_ && p.f_82480_ < f_82292_ && p.f_82481_ >= f_82290_ && p.f_82481_ < f_82293_; }
    public Vec3 m_82399_() { return new Vec3((f_82288_ + f_82291_) / 2, (f_82289_ + f_82292_) / 2, (f_82290_ + f_82293_) / 2); }
    public AABB m_82400_(double a) { return new AABB(f_82288_ - a, f_82289_ - a, f_82290_ - a, f_82291_ + a, f_82292_ + a, f_82293_ + a); }
    /** clip: where the ray from -> to first enters this box from outside, if it does. */
    public Optional<Vec3> m_82371_(Vec3 from, Vec3 to) {
        double[] s = {from.f_82479_, from.f_82480_, from.f_82481_}, d = {to.f_82479_ - s[0], to.f_82480_ - s[1], to.f_82481_ - s[2]};
        double[] min = {f_82288_, f_82289_, f_82290_}, max = {f_82291_, f_82292_, f_82293_};
        Vec3 best = null; double limit = 1;
        for (int a = 0; a < 3; a++) {
            if (Math.abs(d[a]) <= 1.0E-7) continue;
            double t = ((d[a] > 0 ? min[a] : max[a]) - s[a]) / d[a];
            if (t <= 0 || t >= limit) continue;
            boolean in = true;
            for (int b = 0; b < 3; b++) if (b != a) { double c = s[b] + t * d[b]; in &= c > min[b] - 1.0E-7 && c < max[b] + 1.0E-7; }
            if (in) { limit = t; best = new Vec3(s[0] + t * d[0], s[1] + t * d[1], s[2] + t * d[2]); }
        }
        return Optional.ofNullable(best);
    }
    /**
     * Each bound is compared with ==, unlike Minecraft, which compares them with Double.compare,
     * so here 0.0 and -0.0 count as equal and a NaN bound never equals itself.
     */
    @Override public boolean equals(Object o) { return o instanceof AABB b && b.f_82288_ == f_82288_ && b.f_82289_ == f_82289_ && b.f_82290_ == f_82290_ && b.f_82291_ == f_82291_ && b.f_82292_ == f_82292_ && b.f_82293_ == f_82293_; }
    @Override public int hashCode() { return java.util.Objects.hash(f_82288_, f_82289_, f_82290_, f_82291_, f_82292_, f_82293_); }
    @Override public String toString() { return "AABB[" + f_82288_ + ", " + f_82289_ + ", " + f_82290_ + "] -> [" + f_82291_ + ", " + f_82292_ + ", " + f_82293_ + "]"; }
}
