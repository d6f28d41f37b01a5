// Stand-in for Minecraft's ThrowableProjectile (not the real one): each tick ray casts its move against blocks and entities, calls onHit, then moves with drag (0.99, water 0.8) and gravity.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) { super(type, level); }
    protected float m_7139_() { return 0.03f; }
    @Override public void m_8119_() {
        super.m_8119_();
        HitResult hit = hitOnMove();
        if (hit.m_6662_() != HitResult.Type.MISS) m_6532_(hit);
        if (m_213877_()) return;
        Vec3 v = m_20184_(), next = m_20182_().m_82549_(v);
        // Rotation jumps straight to the motion's direction; the public class eases toward it each
        // tick.
        m_146922_((float) Math.toDegrees(Math.atan2(v.f_82479_, v.f_82481_)));
        m_146926_((float) Math.toDegrees(Math.atan2(v.f_82480_, v.m_165924_())));
        // Water slows the projectile but makes no bubble particles, unlike the public class.
        v = v.m_82490_(m_20069_() ? 0.8 : 0.99);
        m_20256_(isNoGravity() ? v : v.m_82520_(0, -m_7139_(), 0));
        m_146884_(next);
    }
    private HitResult hitOnMove() {
        Vec3 from = m_20182_(), v = m_20184_(), to = from.m_82549_(v);
        HitResult block = m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (block.m_6662_() != HitResult.Type.MISS) to = block.m_82450_();
        Entity best = null;
        double nearest = Double.MAX_VALUE;
        for (Entity e : m_9236_().m_6249_(this, grow(m_20191_(), v.f_82479_, v.f_82480_, v.f_82481_).m_82400_(1), this::m_5603_)) {
            Optional<Vec3> at = e.m_20191_().m_82400_(0.3).m_82371_(from, to);
            if (at.isPresent() && from.m_82557_(at.get()) < nearest) { nearest = from.m_82557_(at.get()); best = e; }
        }
        return best != null ? new EntityHitResult(best) : block;
    }
}
