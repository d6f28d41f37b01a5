// Stand-in for Minecraft's PathNavigation (not the real one): no path finding; heads straight for the target over the ground at speed x MOVEMENT_SPEED blocks per tick (the mob's own move steps up and collides).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.core.BlockPos;

public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    private Vec3 target;
    private Entity follow;
    private double speed;
    public PathNavigation(Mob mob, Level level) { this.mob = mob; this.level = level; }
    public void m_26573_() { target = null; follow = null; }
    public boolean m_5624_(Entity target, double speed) { follow = target; this.target = target.m_20182_(); this.speed = speed; return true; }
    public boolean m_26519_(double x, double y, double z, double speed) { follow = null; target = new Vec3(x, y, z); this.speed = speed; return true; }
    public boolean m_26536_(Path path, double speed) {
        BlockPos to = path.getTarget();
        return m_26519_(to.m_123341_() + 0.5, to.m_123342_(), to.m_123343_() + 0.5, speed);
    }
    /** A straight path to the block; it reaches when the mob fits there with ground under it. */
    public Path m_7864_(BlockPos pos, int accuracy) {
        Vec3 at = new Vec3(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        AABB box = mob.m_20191_().m_82383_(at.m_82546_(mob.m_20182_()));
        return new Path(pos, level.m_45756_(mob, box) && !level.m_45756_(mob, box.m_82386_(0, -1, 0)));
    }
    public boolean m_26571_() { return target == null; }
    public boolean m_26572_() { return target != null; }
    /** Steers the mob one tick toward the target and stops on arrival. */
    public void tick() {
        if (follow != null) { if (follow.m_213877_()) { m_26573_(); return; } target = follow.m_20182_(); }
        if (target == null) return;
        double dx = target.f_82479_ - mob.m_20185_(), dz = target.f_82481_ - mob.m_20189_(), dist = Math.sqrt(dx * dx + dz * dz);
        float w = mob.m_20205_();
        if (dist < (w > 0.75f ? w / 2 : 0.75 - w / 2)) { m_26573_(); return; }
        double step = Math.min(dist, speed * mob.attributeValue(Attributes.f_22279_));
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90;
        mob.m_146922_(Mth.m_14148_(mob.m_146908_(), yaw, 90));
        mob.m_5618_(mob.m_146908_());
        mob.m_5616_(mob.m_146908_());
        mob.m_20334_(dx / dist * step, mob.m_20184_().f_82480_, dz / dist * step);
    }
}
