// Stand-in for Minecraft's LivingEntity (not the real one): attributes from Game.attributes, health, hurt with invulnerable time and knockback, fall/drown/in-wall damage, death after 20 ticks, hands, and travel with gravity, drag and water; no effects, armour or equipment slots beyond the hands.
package net.minecraft.world.entity;

import java.util.*;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.InteractionHand;
import standin.Game;

public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> HEALTH = SynchedEntityData.m_135353_(LivingEntity.class, EntityDataSerializers.f_135029_);
    private final Map<Attribute, AttributeInstance> attributes;
    private final ItemStack[] hands = { ItemStack.EMPTY, ItemStack.EMPTY };
    private float lastHurt;
    public int deathTime;
    public float yBodyRot, yHeadRot;
    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = Game.attributes.get(type);
        attributes = (supplier != null ? supplier : createLivingAttributes().m_22265_()).createInstances();
        m_21153_(m_21233_());
    }
    /**
     * Minecraft's set also includes armour and armour toughness.
     */
    static AttributeSupplier.Builder createLivingAttributes() {
        return new AttributeSupplier.Builder().m_22268_(Attributes.f_22276_, 20).m_22268_(Attributes.f_22278_, 0).m_22268_(Attributes.f_22279_, 0.7);
    }
    public float f_20884_;
    public float f_20886_;
    public void m_5634_(float amount) { if (m_21223_() > 0) m_21153_(m_21223_() + amount); }
    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) return false;
        Vec3 from = m_146892_(), to = other.m_146892_();
        return to.m_82557_(from) <= 128 * 128 && m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
    }
    public AttributeInstance m_21051_(Attribute attribute) { return attributes.get(attribute); }
    /** The attribute's value, or its default when this entity lacks it. */
    public double attributeValue(Attribute attribute) { AttributeInstance i = attributes.get(attribute); return i == null ? attribute.getDefaultValue() : i.getValue(); }
    public ItemStack m_21120_(InteractionHand hand) { return hands[hand.ordinal()]; }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { hands[hand.ordinal()] = stack; }
    public void m_21153_(float health) { f_19804_.m_135381_(HEALTH, Math.max(0, Math.min(health, m_21233_()))); }
    public ItemStack m_21205_() { return m_21120_(InteractionHand.MAIN_HAND); }
    public ItemStack m_21206_() { return m_21120_(InteractionHand.OFF_HAND); }
    public float m_21223_() { return f_19804_.m_135370_(HEALTH); }
    public final float m_21233_() { return (float) attributeValue(Attributes.f_22276_); }
    @Override public boolean isAlive() { return super.isAlive() && m_21223_() > 0; }
    @Override public boolean isPickable() { return !m_213877_(); }
    @Override public boolean m_6094_() { return isAlive(); }
    @Override public void m_5616_(float yaw) { yHeadRot = yaw; }
    @Override public void m_5618_(float yaw) { yBodyRot = yaw; }
    protected void m_8097_() { f_19804_.m_135372_(HEALTH, 1f); }
    @Override public boolean m_6469_(DamageSource source, float amount) {
        // Unlike Minecraft's hurt, armour, shields, damage-type immunities and hurt sounds play no
        // part here; health just drops, and death comes later from the tick's deathTime count.
        if (m_9236_().f_46443_ || !isAlive()) return false;
        boolean fresh = f_19802_ <= 10;
        if (!fresh) {
            if (amount <= lastHurt) return false;
            m_21153_(m_21223_() - (amount - lastHurt));
        } else {
            f_19802_ = 20;
            m_21153_(m_21223_() - amount);
        }
        lastHurt = amount;
        Entity attacker = source.m_7639_();
        if (fresh && attacker != null) knockback(0.4, attacker.m_20185_() - m_20185_(), attacker.m_20189_() - m_20189_());
        return true;
    }
    private void knockback(double strength, double x, double z) {
        strength *= 1 - attributeValue(Attributes.f_22278_);
        double len = Math.sqrt(x * x + z * z);
        if (strength <= 0 || len < 1.0E-5) return;
        Vec3 m = m_20184_();
        m_20334_(m.f_82479_ / 2 - x / len * strength, m_20096_() ? Math.min(0.4, m.f_82480_ / 2 + strength) : m.f_82480_, m.f_82481_ / 2 - z / len * strength);
    }
    @Override protected void causeFallDamage(float distance) {
        int damage = (int) Math.ceil(distance - 3);
        if (damage > 0) m_6469_(m_269291_().fall(), damage);
    }
    @Override public void m_8119_() {
        super.m_8119_();
        f_20884_ = yBodyRot; f_20886_ = yHeadRot;
        if (!m_9236_().f_46443_ && isAlive()) {
            double w = m_20205_() * 0.4;
            Vec3 eye = m_146892_();
            if (!m_9236_().m_45756_(this, new AABB(eye.f_82479_ - w, eye.f_82480_ - 5.0E-7, eye.f_82481_ - w, eye.f_82479_ + w, eye.f_82480_ + 5.0E-7, eye.f_82481_ + w)))
                m_6469_(m_269291_().inWall(), 1);
            if (isEyeInWater()) { if (--air <= -20) { air = 0; m_6469_(m_269291_().drown(), 2); } }
            else air = Math.min(m_6062_(), air + 4);
        }
        if (f_19802_ > 0) f_19802_--;
        if (m_21223_() <= 0 && ++deathTime >= 20 && !m_213877_()) m_142687_(Entity.RemovalReason.KILLED);
        if (!m_213877_()) aiStep();
    }
    /** Moves by the motion, then applies gravity and drag (ground friction 0.546, air 0.91, water 0.8 with slow sinking), then pushes. */
    protected void aiStep() {
        // Unlike Minecraft, there is no steering or jump input and no block-dependent friction,
        // and very small speeds below 0.003 are not snapped to zero.
        boolean water = m_20069_();
        m_6478_(MoverType.SELF, m_20184_());
        Vec3 v = m_20184_();
        if (water) v = new Vec3(v.f_82479_ * 0.8, v.f_82480_ * 0.8 - (isNoGravity() ? 0 : 0.005), v.f_82481_ * 0.8);
        else {
            double f = m_20096_() ? 0.546 : 0.91;
            v = new Vec3(v.f_82479_ * f, (v.f_82480_ - (isNoGravity() ? 0 : 0.08)) * 0.98, v.f_82481_ * f);
        }
        m_20256_(v);
        for (Entity other : m_9236_().m_6249_(this, m_20191_(), Entity::m_6094_)) other.m_7334_(this);
    }
    public void m_7378_(CompoundTag tag) {
        // Attributes are matched by description id here, whereas Minecraft saves and loads them by
        // registry name.
        for (Tag t : tag.m_128437_("Attributes", 10)) {
            CompoundTag a = (CompoundTag) t;
            attributes.values().stream().filter(i -> i.getAttribute().getDescriptionId().equals(a.m_128461_("Name"))).forEach(i -> i.m_22100_(a.m_128459_("Base")));
        }
        if (tag.m_128441_("Health")) m_21153_(tag.m_128457_("Health"));
        deathTime = tag.m_128451_("DeathTime");
    }
    public void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", m_21223_());
        tag.m_128405_("DeathTime", deathTime);
        ListTag list = new ListTag();
        for (AttributeInstance i : attributes.values()) {
            CompoundTag a = new CompoundTag();
            a.m_128359_("Name", i.getAttribute().getDescriptionId());
            a.m_128347_("Base", i.getValue());
            list.add(a);
        }
        tag.m_128365_("Attributes", list);
    }
}
