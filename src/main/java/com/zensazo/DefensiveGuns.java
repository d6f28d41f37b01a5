/*
 * Runs the two guns carried by a bomber. Each tick it counts down per-gun cooldowns, drops targets
 * that fail canEngage and rescans on a staggered schedule. It then turns each gun's stored aim on
 * the plane toward its target and spawns a projectile once the aim is close enough. Mount points
 * and target directions are converted between plane-local and world space with the plane's pitch,
 * bank and yaw, so canEngage and tick agree on geometry. Both guns draw on one ammunition count,
 * refilled through resupply, and save and load carry ammo, cooldowns and aim through a
 * CompoundTag.
 */
package com.zensazo;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class DefensiveGuns
{
    /**
     * Shared by both guns; it is also the fallback when no saved ammo exists and the upper bound
     * in load and resupply.
     */
    public static final int CAPACITY = 240;
    public static final float SPREAD = 6.0F;

    private final DioramaVehicleEntity plane;
    private int ammunition = CAPACITY;
    /**
     * Gun 1 starts six ticks behind gun 0, so a fresh pair does not fire together.
     */
    private final int[] cooldown = {0, 6};
    /**
     * Current target per gun, kept only while canEngage holds; load clears both so they are found
     * again.
     */
    private final LivingEntity[] targets = new LivingEntity[2];

    public DefensiveGuns(final DioramaVehicleEntity plane)
    {
        this.plane = plane;
    }

    /**
     * Only bombers carry the guns; ammo, needsAmmo, resupply, tick and save all check this first.
     */
    public boolean equipped()
    {
        return plane.kind() == VehicleKind.BOMBER;
    }

    public int ammo()
    {
        return equipped() ? ammunition : 0;
    }

    public boolean needsAmmo()
    {
        return equipped() && ammunition < CAPACITY;
    }

    /**
     * Clamps the request to the free space, e.g. 200 held and 100 offered adds 40 and reaches 240;
     * negative amounts and unequipped planes add 0 and leave the count unchanged.
     */
    public int resupply(final int amount)
    {
        final int added = equipped() ? Math.min(Math.max(0, amount), CAPACITY - ammunition) : 0;
        ammunition += added;
        return added;
    }

    /**
     * Gun 0 sits at local z -0.03 and every other index at 0.6, both 1.24 up, before toWorld
     * scales them.
     */
    public Vec3 mount(final int gun)
    {
        return toWorld(new Vec3(0.0, 1.24, gun == 0 ? -0.03 : 0.6));
    }

    /**
     * Scales by 0.85, then rotates by pitch, bank and yaw in that order, with degrees turned to
     * radians, and offsets the result from the plane's position.
     */
    private Vec3 toWorld(final Vec3 point)
    {
        final Vector3f p = point.m_252839_().mul(0.85F)
            .rotateX(plane.m_146909_() * 0.017453292F)
            .rotateZ(plane.bank() * 0.017453292F)
            .rotateY((180.0F - plane.m_146908_()) * 0.017453292F);
        return plane.m_20182_().m_82520_(p.x, p.y, p.z);
    }

    /**
     * Applies the inverse of toWorld's rotations in reverse order, yaw first, so a world direction
     * becomes plane-local without the scale or offset.
     */
    private Vec3 localDirection(final Vec3 direction)
    {
        final Vector3f p = direction.m_252839_()
            .rotateY((plane.m_146908_() - 180.0F) * 0.017453292F)
            .rotateZ(-plane.bank() * 0.017453292F)
            .rotateX(-plane.m_146909_() * 0.017453292F);
        return new Vec3(p.x, p.y, p.z);
    }

    public boolean canEngage(final int gun, final LivingEntity target)
    {
        // The 784.0 limit is 28 squared, the same 28 passed to the target scan in tick.
        if(!plane.operational() || !plane.airborne() || !plane.enemy(target) || !Targeting.airborne(target) || plane.m_20280_(target) > 784.0)
            return false;
        final Vec3 direction = localDirection(target.m_20191_().m_82399_().m_82546_(mount(gun)));
        final double pitch = Math.toDegrees(Math.atan2(direction.f_82480_, direction.m_165924_()));
        // Local elevation must lie from -8 to 80 degrees; load clamps saved pitch to the same
        // window.
        if(!(pitch >= -8.0 && pitch <= 80.0))
            return false;
        // Engagement also needs the block line from the mount to the target's centre to come back
        // as a miss.
        return plane.m_9236_().m_45547_(
            new ClipContext(mount(gun), target.m_20191_().m_82399_(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, plane)
        ).m_6662_() == HitResult.Type.MISS;
    }

    public void tick()
    {
        // Returning here skips the cooldown step, so cooldowns pause rather than run down while
        // inactive.
        if(!equipped() || !plane.operational() || !plane.airborne())
            return;
        for(int gun = 0; gun < 2; gun++)
        {
            if(cooldown[gun] > 0)
                cooldown[gun]--;
            if(targets[gun] != null && !canEngage(gun, targets[gun]))
                targets[gun] = null;
            // The two guns reacquire targets on alternating ticks
            if((plane.animationClock() + gun * 3) % 6 == 0)
            {
                // With a six-tick cycle, gun 0 rescans when the clock modulo 6 is 0 and gun 1 when
                // it is 3; index exists because the lambda needs an effectively final copy of gun.
                final int index = gun;
                // Among the candidates that pass canEngage, the one ranked first by
                // TacticalOrders.comparator becomes the target, or null if none pass.
                targets[gun] = plane.targets(28.0D).stream().filter(t -> canEngage(index, t)).min(TacticalOrders.comparator(plane)).orElse(null);
            }
            final LivingEntity target = targets[gun];
            if(target == null)
                continue;
            final Vec3 direction = localDirection(target.m_20191_().m_82399_().m_82546_(mount(gun)));
            // Yaw is measured from local -z, e.g. a direction of (0, 0, -1) gives 0 degrees and
            // (1, 0, 0) gives 90.
            final float yaw = (float) Math.toDegrees(Math.atan2(direction.f_82479_, -direction.f_82481_));
            final float pitch = (float) Math.toDegrees(Math.atan2(direction.f_82480_, direction.m_165924_()));
            // The stored aim moves toward the wanted angles through Mth helpers limited to 7 for
            // yaw and 5 for pitch, so a large swing takes several ticks before the fire check
            // passes.
            plane.defenseAim(gun,
                Mth.m_14148_(plane.defenseYaw(gun), yaw, 7.0F),
                Mth.m_14121_(plane.defensePitch(gun), pitch, 5.0F));
            // Firing needs ammo, a zero cooldown and the updated aim within 10 degrees of yaw,
            // with the difference wrapped by Mth.m_14177_, and 8 of pitch.
            if(!(ammunition > 0 && cooldown[gun] == 0 && Math.abs(Mth.m_14177_(yaw - plane.defenseYaw(gun))) < 10.0F && Math.abs(pitch - plane.defensePitch(gun)) < 8.0F))
                continue;
            final ToyProjectile round = ZensaZo.PROJECTILE.get().m_20615_(plane.m_9236_());
            // If no entity is created, no ammo is spent and the cooldown stays at zero.
            if(round == null)
                continue;
            round.m_5602_(plane);
            round.configure(plane, false, 2.0F, 0.0D);
            round.setDefensiveRound();
            final Vec3 origin = mount(gun);
            final Vec3 aim = target.m_20191_().m_82399_().m_82546_(origin).m_82541_();
            // The round spawns half a block ahead of the mount along the aim line, then leaves at
            // speed 1.65 with SPREAD scatter.
            round.m_146884_(origin.m_82549_(aim.m_82490_(0.5D)));
            round.m_6686_(aim.f_82479_, aim.f_82480_, aim.f_82481_, 1.65F, SPREAD);
            plane.m_9236_().m_7967_(round);
            ammunition--;
            // Because the decrement runs at the top of tick, this gun can fire again twelve ticks
            // later.
            cooldown[gun] = 12;
            plane.defenseFired(gun);
        }
    }

    public void save(final CompoundTag tag)
    {
        // Unequipped planes write nothing; load then falls back to full ammo and zero cooldowns.
        if(!equipped())
            return;
        tag.m_128405_("DefensiveAmmo", ammunition);
        for(int i = 0; i < 2; i++)
        {
            tag.m_128405_("DefenseCooldown" + i, cooldown[i]);
            tag.m_128350_("DefenseYaw" + i, plane.defenseYaw(i));
            tag.m_128350_("DefensePitch" + i, plane.defensePitch(i));
            // Stores the clock minus the shot age, and load passes that number straight to
            // defenseShot.
            tag.m_128405_("DefenseShot" + i, plane.animationClock() - plane.defenseShotAge(i));
        }
    }

    public void load(final CompoundTag tag)
    {
        // A missing key means a full load; stored values are clamped to 0..CAPACITY.
        ammunition = tag.m_128441_("DefensiveAmmo") ? Mth.m_14045_(tag.m_128451_("DefensiveAmmo"), 0, CAPACITY) : CAPACITY;
        for(int i = 0; i < 2; i++)
        {
            cooldown[i] = Mth.m_14045_(tag.m_128451_("DefenseCooldown" + i), 0, 12);
            targets[i] = null;
            // Non-finite saved angles fall back to 0, and pitch is held to the same -8..80 window
            // as canEngage.
            plane.defenseAim(
                i,
                Float.isFinite(tag.m_128457_("DefenseYaw" + i)) ? Mth.m_14177_(tag.m_128457_("DefenseYaw" + i)) : 0.0F,
                Float.isFinite(tag.m_128457_("DefensePitch" + i)) ? Mth.m_14036_(tag.m_128457_("DefensePitch" + i), -8.0F, 80.0F) : 0.0F);
            // Without a saved shot value, -100 is passed instead.
            plane.defenseShot(i, tag.m_128441_("DefenseShot" + i) ? tag.m_128451_("DefenseShot" + i) : -100);
        }
    }
}
