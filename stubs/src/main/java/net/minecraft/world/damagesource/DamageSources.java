// Stand-in for Minecraft's DamageSources (not the real one): makes the damage sources the mod and the stand-in's entities use.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class DamageSources {
    private static final ResourceKey<DamageType> MOB_ATTACK = DamageSource.key("mob_attack"), THROWN = DamageSource.key("thrown"),
            FALL = DamageSource.key("fall"), DROWN = DamageSource.key("drown");
    public DamageSource m_269333_(LivingEntity attacker) { return new DamageSource(MOB_ATTACK, attacker, attacker); }
    public DamageSource m_269390_(Entity projectile, Entity owner) { return new DamageSource(THROWN, projectile, owner); }
    public DamageSource inWall() { return new DamageSource(DamageTypes.f_268612_, null, null); }
    public DamageSource fall() { return new DamageSource(FALL, null, null); }
    public DamageSource drown() { return new DamageSource(DROWN, null, null); }
}
