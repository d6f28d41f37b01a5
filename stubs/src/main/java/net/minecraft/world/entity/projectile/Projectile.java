// Stand-in for Minecraft's Projectile (not the real one): owner (by UUID), shoot, hit dispatch to onHitEntity (no onHitBlock); no deflection or enchantments.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    private UUID ownerId;
    private Entity owner;
    private boolean leftOwner;
    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }
    public void m_5602_(Entity owner) { this.owner = owner; ownerId = owner == null ? null : owner.m_20148_(); }
    public Entity m_19749_() {
        if (owner != null && !owner.m_213877_()) return owner;
        owner = ownerId != null && m_9236_() instanceof ServerLevel level ? level.m_8791_(ownerId) : null;
        return owner;
    }
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        double spread = 0.0172275 * inaccuracy;
        // Each axis gets a uniform offset within half of spread either way; the public class draws
        // a triangular offset up to the full spread.
        Vec3 v = new Vec3(x, y, z).m_82541_().m_82520_((f_19796_.m_188500_() - 0.5) * spread, (f_19796_.m_188500_() - 0.5) * spread, (f_19796_.m_188500_() - 0.5) * spread).m_82490_(velocity);
        m_20256_(v);
        m_146922_((float) Math.toDegrees(Math.atan2(v.f_82479_, v.f_82481_)));
        m_146926_((float) Math.toDegrees(Math.atan2(v.f_82480_, v.m_165924_())));
        f_19859_ = m_146908_(); f_19860_ = m_146909_();
    }
    protected boolean m_5603_(Entity target) { return target.isPickable() && target.isAlive() && (leftOwner || target != m_19749_()); }
    protected void m_5790_(EntityHitResult result) { }
    /**
     * Block hits are ignored here; the public class passes them to onHitBlock.
     */
    protected void m_6532_(HitResult result) {
        if (result.m_6662_() == HitResult.Type.ENTITY) m_5790_((EntityHitResult) result);
    }
    @Override public void m_8119_() {
        Entity o = m_19749_();
        if (!leftOwner) leftOwner = o == null || !grow(m_20191_(), m_20184_().f_82479_, m_20184_().f_82480_, m_20184_().f_82481_).m_82400_(1).m_82381_(o.m_20191_());
        super.m_8119_();
    }
    protected void m_7380_(CompoundTag tag) { if (ownerId != null) tag.m_128362_("Owner", ownerId); tag.m_128379_("LeftOwner", leftOwner); }
    protected void m_7378_(CompoundTag tag) { ownerId = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null; owner = null; leftOwner = tag.m_128471_("LeftOwner"); }
}
