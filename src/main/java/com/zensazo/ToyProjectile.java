/*
 * A single projectile entity serves as battle shell, grenade, torpedo, tracer, guided or boosted
 * missile, and anti-air interceptor, switched by flags and a synced style. Firing code calls
 * configure, then optionally missile, intercept, guide, lobAt or one of the setters. On each
 * server tick it first checks that it still matches its controller's battle id and generation. It
 * then runs interceptor steering, missile steering, plain homing and torpedo levelling, in that
 * order, before the base projectile movement. An impact damages one opposing actor directly and
 * others through a blast, and the flags, targets and battle link are written to and read back from
 * save data.
 */
package com.zensazo;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ToyProjectile extends ThrowableItemProjectile {
    /**
     * Synced so that client copies also stop moving while the battle is paused, as the client
     * check in the tick shows.
     */
    private static final EntityDataAccessor<Boolean> FROZEN = SynchedEntityData.m_135353_(ToyProjectile.class, EntityDataSerializers.f_135035_);
    /**
     * Holds the style's ordinal, which style() maps back with Types.byId, so the enum order of
     * ProjectileStyle is part of the synced and saved data.
     */
    private static final EntityDataAccessor<Integer> STYLE = SynchedEntityData.m_135353_(ToyProjectile.class, EntityDataSerializers.f_135028_);
    private BlockPos controllerPos;
    private UUID battleId;
    private float damage = 10;
    private double blastRadius = 1.8;
    private boolean grenade, torpedo, defensiveRound, interceptor, decoyed;
    private UUID interceptTarget;
    private float interceptAccuracy;
    /**
     * directHit stays -1 until a direct hit stores the struck entity's id, so the blast that
     * follows skips that entity.
     */
    private int directHit = -1, age, generation, team, interceptionHits;
    public boolean frozen() { return f_19804_.m_135370_(FROZEN); }
    public ProjectileStyle style() { return Types.byId(ProjectileStyle.values(), f_19804_.m_135370_(STYLE)); }
    public void setStyle(ProjectileStyle nextStyle) { f_19804_.m_135381_(STYLE, nextStyle.ordinal()); }
    public boolean belongsTo(BattleControllerBlockEntity source) {
        // True only while not removed and tied to the controller's current battle id and
        // generation, so rounds from an earlier round of the same controller don't count.
        return !m_213877_() && source.battleId.equals(battleId) && generation == source.generation;
    }
    public boolean hostileTo(BattleActor subject) {
        // Hostile means same battle and generation but a different team ordinal, and a projectile
        // with no battle id is never hostile.
        return !m_213877_() && battleId!=null && battleId.equals(subject.battleKey()) && generation==subject.epoch() && team!=subject.armyTeam().ordinal();
    }
    /**
     * Only powered styles can be shot down, and an interceptor never counts as a target itself.
     */
    public boolean interceptable() { return !interceptor && style().powered(); }
    public boolean interceptor() { return interceptor; }
    public boolean guidedAt(Entity target) { return target.m_20148_().equals(guidedTarget); }
    public boolean approaching(Entity target) {
        Vec3 offset = target.m_20191_().m_82399_().m_82546_(m_20182_());
        Vec3 heading = m_20184_().m_82541_();
        // The target is ahead when the offset to its box centre has a positive dot product with
        // the heading. The second test is the squared distance from the flight line, so for
        // example 5 blocks off gives 25 < 36 and counts.
        return offset.m_82526_(heading) > 0 && offset.m_82546_(heading.m_82490_(offset.m_82526_(heading))).m_82556_() < 36;
    }
    public boolean decoy(Entity releaser, boolean chance) {
        // Only a round guided at the releasing actor, not yet decoyed and hostile to it, can be
        // lured, and the caller supplies the chance result.
        if(!guidedAt(releaser) || decoyed || !(releaser instanceof BattleActor source) || !hostileTo(source)) return false;
        // A missile with a strike point is sent 8 blocks to one side of the releaser, the side
        // picked by the parity of its id, and 3 blocks lower.
        if(chance) { guidedTarget = null; decoyed = true; if(strikePoint != null) strikePoint = releaser.m_20182_().m_82520_(releaser.m_19879_() % 2 == 0 ? 8 : -8, -3, 0); }
        return chance;
    }
    public void intercept(ToyProjectile enemy, float power) {
        // Accuracy is clamped to 0..1 and later compared with a random float, so power 1 always
        // scores on a close pass.
        interceptor = true; interceptTarget = enemy.m_20148_(); interceptAccuracy = Mth.m_14036_(power, 0, 1); setStyle(ProjectileStyle.AA_MISSILE);
        Vec3 lead = enemy.m_20182_().m_82546_(m_20182_()).m_82541_();
        // Launched straight at the enemy's current position at speed 1.65 with no spread, and
        // interceptTick does the prediction from then on.
        m_6686_(lead.f_82479_, lead.f_82480_, lead.f_82481_, 1.65f, 0);
    }
    private void fizzle() {
        if(m_9236_() instanceof ServerLevel server) server.m_8767_(ParticleTypes.f_123797_, m_20185_(), m_20186_(), m_20189_(), 6, .12, .12, .12, .04);
        m_146870_();
    }
    private void interceptTick() {
        // The interceptor is dropped as soon as its owner isn't a battle actor, or the enemy is
        // gone, no longer opposes the owner, or can't be intercepted.
        if(!(m_9236_() instanceof ServerLevel server && m_19749_() instanceof BattleActor source && server.m_8791_(interceptTarget) instanceof ToyProjectile enemy && enemy.hostileTo(source) && enemy.interceptable())) {
            fizzle();
            return;
        }
        // Aims half a tick ahead of the enemy and turns by blending 25% of the current heading
        // with 75% toward that point, at a fixed speed of 1.65.
        Vec3 predicted = enemy.m_20182_().m_82549_(enemy.m_20184_().m_82490_(.5));
        Vec3 direction = predicted.m_82546_(m_20182_()).m_82541_();
        m_20256_(m_20184_().m_82541_().m_82490_(.25).m_82549_(direction.m_82490_(.75)).m_82541_().m_82490_(1.65));
        Vec3 relative = enemy.m_20182_().m_82546_(m_20182_());
        Vec3 velocity = m_20184_();
        // This is the fraction of this tick's motion at which the two come closest. The next line
        // takes the squared miss distance there, so a pass within about 0.89 blocks with no block
        // between them counts.
        double time = Mth.m_14008_(relative.m_82526_(velocity) / velocity.m_82556_(), 0, 1);
        if(relative.m_82546_(velocity.m_82490_(time)).m_82556_() < .8 && m_9236_().m_45547_(new ClipContext(m_20182_(), enemy.m_20182_(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS) {
            // The hit count rises only when the roll beats the accuracy. A tactical missile needs
            // two such hits, which means two lucky passes from separate interceptors, while other
            // styles fall to one.
            if(f_19796_.m_188501_() < interceptAccuracy && ++enemy.interceptionHits >= (enemy.style() == ProjectileStyle.TACTICAL_MISSILE ? 2 : 1)) {
                enemy.fizzle(); if(source instanceof DioramaVehicleEntity vehicle) vehicle.defense.credited();
            }
            // The interceptor is spent on any close pass, whether it hit or missed.
            fizzle();
        }
    }
    public void setDefensiveRound() { defensiveRound = true; setStyle(ProjectileStyle.TRACER); }
    private boolean weaponCanTarget(Entity target) {
        if(m_19749_() instanceof BattleActor source && !Targeting.canTarget(source, target)) return false;
        if(style() == ProjectileStyle.AA_MISSILE && !Targeting.airborne(target)) return false;
        // Depends on ProjectileStyle order: every style from MLRS_ROCKET onward except AA_MISSILE
        // ignores airborne targets.
        if(style().ordinal() >= ProjectileStyle.MLRS_ROCKET.ordinal() && style() != ProjectileStyle.AA_MISSILE && Targeting.airborne(target)) return false;
        // Tracer rounds hit only airborne targets, and a grenade from a bomber vehicle skips
        // airborne ones.
        return defensiveRound ? Targeting.airborne(target) : !grenade || !(m_19749_() instanceof DioramaVehicleEntity vehicle) || vehicle.kind() != VehicleKind.BOMBER || !Targeting.airborne(target);
    }
    public void setTorpedo() { torpedo = true; setStyle(ProjectileStyle.TORPEDO); }
    /**
     * A non-null strikePoint marks a missile, launchHeight is the floor of its cruise altitude,
     * boosted gives it a vertical launch phase, and guidedTarget is the actor it homes on.
     */
    private Vec3 strikePoint; private double launchHeight; private boolean boosted; private UUID guidedTarget;
    public void missile(ProjectileStyle nextStyle, Vec3 target, LivingEntity guide, boolean vertical) {
        setStyle(nextStyle); strikePoint = target; launchHeight = m_20186_(); boosted = vertical; grenade = false;
        guidedTarget = guide == null ? null : guide.m_20148_();
        // A vertical launch starts straight up at .3 and missileTick's boost takes over, while
        // other launches leave aimed at the target at .9.
        Vec3 initial = vertical ? new Vec3(0, 1, 0) : target.m_82546_(m_20182_()).m_82541_();
        m_6686_(initial.f_82479_, initial.f_82480_, initial.f_82481_, vertical ? .3f : .9f, 0);
    }
    private void missileTick() {
        if(strikePoint == null) return;
        // While the guide is still an operational opposing actor this weapon can hit, the strike
        // point follows its box centre. Otherwise the last point is kept.
        if(guidedTarget != null && m_9236_() instanceof ServerLevel server && server.m_8791_(guidedTarget) instanceof LivingEntity guide && guide instanceof BattleActor guideActor && guideActor.operational() && battleId.equals(guideActor.battleKey()) && generation == guideActor.epoch() && guideActor.armyTeam().ordinal() != team && weaponCanTarget(guide))
            strikePoint = guide.m_20191_().m_82399_();
        // Uses horizontal distance only, so altitude doesn't delay the dive.
        Vec3 target = strikePoint; double distance = strikePoint.m_82546_(m_20182_()).m_165924_();
        // For the first 10 ticks a boosted missile climbs straight up, speeding from .28 at age 0
        // to .595 at age 9, with no steering.
        if(boosted && age < 10) { m_20334_(0, .28 + age * .035, 0); return; }
        // When far out, tactical missiles (beyond 14) aim 18 blocks above the higher of launch and
        // target height, and cruise missiles (beyond 8) aim 5 blocks above it. Closer in, both
        // dive at the strike point itself.
        if(style() == ProjectileStyle.TACTICAL_MISSILE && distance > 14) target = new Vec3(strikePoint.f_82479_, Math.max(launchHeight, strikePoint.f_82480_) + 18, strikePoint.f_82481_);
        if(style() == ProjectileStyle.CRUISE_MISSILE && distance > 8) target = new Vec3(strikePoint.f_82479_, Math.max(launchHeight, strikePoint.f_82480_) + 5, strikePoint.f_82481_);
        Vec3 next = target.m_82546_(m_20182_()).m_82541_(), current = m_20184_().m_82541_();
        double speed = style() == ProjectileStyle.AA_MISSILE ? 1.15 : style() == ProjectileStyle.AT_MISSILE ? .8 : 1;
        // Turns gradually, 65% current heading plus 35% toward the aim point, renormalised to the
        // style's speed: 1.15 anti-air, .8 anti-tank, 1 otherwise.
        m_20256_(current.m_82490_(.65).m_82549_(next.m_82490_(.35)).m_82541_().m_82490_(speed));
        if(m_20182_().m_82557_(strikePoint) < 1) explode();
    }
    public void guide(Entity target) { guidedTarget = target.m_20148_(); }
    public ToyProjectile(EntityType<? extends ToyProjectile> type, Level level) { super(type, level); }
    @Override protected void m_8097_() { super.m_8097_(); f_19804_.m_135372_(FROZEN, false); f_19804_.m_135372_(STYLE, 0); }
    @Override protected Item m_7881_() { return Items.f_42749_; }
    public void configure(ArmyManEntity owner, boolean explosive) {
        // Army-man shooters get fixed stats, 6 damage with a 2.5 radius for explosive rounds and
        // 10 with 1.8 otherwise, the same defaults that loading falls back to.
        BattleReport.shot(owner); grenade = explosive; setStyle(ProjectileStyle.forWeapon(owner, explosive)); controllerPos = owner.controllerPos; battleId = owner.battleId; generation = owner.generation; team = owner.armyTeam().ordinal(); damage = explosive ? 6 : 10; blastRadius = explosive ? 2.5 : 1.8; m_37446_(new ItemStack(explosive ? Items.f_42518_ : Items.f_42749_));
    }
    public void configure(BattleActor owner, boolean explosive, float shellDamage, double shellBlast) {
        // Links to the battle the same way, but damage and blast radius come from the caller.
        BattleReport.shot(owner); grenade = explosive; setStyle(ProjectileStyle.forWeapon(owner, explosive)); controllerPos = owner.controller().m_58899_(); battleId = owner.battleKey(); generation = owner.epoch(); team = owner.armyTeam().ordinal(); damage = shellDamage; blastRadius = shellBlast; m_37446_(new ItemStack(explosive ? Items.f_42518_ : Items.f_42749_));
    }
    public void lobAt(Vec3 target, int ticks) {
        // sum of the per-tick 0.99 drag factors over the flight time
        double drag = (1 - Math.pow(.99, ticks)) / .01; Vec3 distance = target.m_82546_(m_20182_());
        // Horizontal speed is distance divided by that sum, and the vertical term adds back the
        // drop from .035 gravity per tick. For example, 20 ticks gives a sum near 18.21 and adds
        // about 6.27 to the height gap. The .035 matches the gravity the next method gives
        // grenades.
        m_20334_(distance.f_82479_ / drag, (distance.f_82480_ + .035 / .01 * (ticks - drag)) / drag, distance.f_82481_ / drag);
    }
    /**
     * Only grenades fall, and every other round flies straight.
     */
    @Override protected float m_7139_() { return grenade ? .035f : 0; }
    @Override
    public void m_8119_() {
        // The finally block records the elapsed time even on the early returns.
        long profileStart = BattleProfile.start();
        try {
            if(!m_9236_().f_46443_) {
                // A round that has lost its controller, or belongs to another battle or
                // generation, or exists during setup, is removed at once.
                if(controllerPos == null || battleId == null || !(m_9236_().m_7702_(controllerPos) instanceof BattleControllerBlockEntity controller) || !battleId.equals(controller.battleId) || generation != controller.generation || controller.phase == BattleControllerBlockEntity.SETUP) { m_146870_(); return; }
                // Frozen whenever the battle isn't running or the rules withhold this step.
                f_19804_.m_135381_(FROZEN, controller.phase != BattleControllerBlockEntity.RUNNING || !controller.rules.step());
                if(f_19804_.m_135370_(FROZEN)) return;
                // Each steering stage can remove the round, so the tick stops once it is gone.
                if(interceptor) { interceptTick(); if(m_213877_()) return; }
                if(strikePoint != null) { missileTick(); if(m_213877_()) return; }
                // Plain homing for rounds without a strike point turns 18% toward the guide's box
                // centre each tick at speed .85 and detonates once inside that box grown by .45.
                if(strikePoint == null && guidedTarget != null && m_9236_() instanceof ServerLevel server && server.m_8791_(guidedTarget) instanceof LivingEntity guide && guide instanceof BattleActor actor && actor.operational()) {
                    Vec3 guided = guide.m_20191_().m_82399_().m_82546_(m_20182_()).m_82541_();
                    m_20256_(m_20184_().m_82541_().m_82490_(.82).m_82549_(guided.m_82490_(.18)).m_82541_().m_82490_(.85));
                    if(guide.m_20191_().m_82400_(.45).m_82390_(m_20182_())) { explode(); return; }
                }
                // The vertical component is clamped to ±.1 before renormalising to .5, which keeps
                // torpedoes nearly level.
                if(torpedo) { Vec3 m=m_20184_(); m_20256_(new Vec3(m.f_82479_, Mth.m_14008_(m.f_82480_,-.1,.1), m.f_82481_).m_82541_().m_82490_(.5)); }
                // Age counts only unfrozen server ticks. Missiles get 240 ticks and other rounds
                // 100 before exploding where they are.
                if(++age > (strikePoint != null ? 240 : 100)) { explode(); return; }
            }
            // Clients skip movement while the synced frozen flag is set, matching the server.
            if(m_9236_().f_46443_ && f_19804_.m_135370_(FROZEN)) return;
            super.m_8119_();
        } finally {
            BattleProfile.add(2, profileStart);
        }
    }
    /**
     * Interceptors pass through entities. Team isn't checked here, so a teammate still stops a
     * round even though direct damage and the blast both skip same-team actors.
     */
    @Override protected boolean m_5603_(Entity candidate) { return !interceptor && weaponCanTarget(candidate) && candidate instanceof BattleActor actor && actor.operational() && battleId != null && battleId.equals(actor.battleKey()) && generation == actor.epoch() && super.m_5603_(candidate); }
    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        // Clears the invulnerability timer so that recent damage doesn't swallow this hit.
        if(!m_9236_().f_46443_ && weaponCanTarget(result.m_82443_()) && result.m_82443_() instanceof LivingEntity living && living instanceof BattleActor actor && actor.operational() && battleId != null && battleId.equals(actor.battleKey()) && generation == actor.epoch() && actor.armyTeam().ordinal() != team) { directHit = living.m_19879_(); living.f_19802_ = 0; living.m_6469_(m_269291_().m_269390_(this, m_19749_()), damage); }
    }
    /**
     * The base call runs first, so a direct hit is recorded before the projectile snaps to the hit
     * point and explodes.
     */
    @Override protected void m_6532_(HitResult result) { super.m_6532_(result); if(!m_9236_().f_46443_) { m_146884_(result.m_82450_()); explode(); } }
    private void explode() {
        // Prevents a second explosion after removal, and does nothing on clients.
        if(!(m_9236_() instanceof ServerLevel server && !m_213877_())) return;
        if(interceptor) { fizzle(); return; }
        if(defensiveRound) { server.m_8767_(ParticleTypes.f_123797_, m_20185_(), m_20186_(), m_20189_(), 3, .04, .04, .04, .01); m_146870_(); return; }
        // The box search is widened by the radius, and the exact sphere test follows.
        for(LivingEntity candidate : server.m_6443_(LivingEntity.class, m_20191_().m_82400_(blastRadius), entity -> entity instanceof BattleActor)) {
            if(!weaponCanTarget(candidate) || candidate.m_19879_() == directHit) continue; BattleActor actor=(BattleActor)candidate;
            if(actor.armyTeam().ordinal() == team || !actor.operational() || !battleId.equals(actor.battleKey()) || generation != actor.epoch()) continue;
            // nearest point of the target's box to the blast centre
            AABB box = candidate.m_20191_();
            Vec3 closest = new Vec3(Math.max(box.f_82288_, Math.min(box.f_82291_, m_20185_())), Math.max(box.f_82289_, Math.min(box.f_82292_, m_20186_())), Math.max(box.f_82290_, Math.min(box.f_82293_, m_20189_())));
            // Compared squared, so a 1.8 radius allows 3.24, and a box face 1 block from the
            // centre is inside.
            if(m_20182_().m_82557_(closest) > blastRadius * blastRadius) continue;
            // Damage reaches only targets whose eye position has a clear line to the blast, so
            // blocks shield them.
            if(m_9236_().m_45547_(new ClipContext(m_20182_(), candidate.m_146892_(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS) { candidate.f_19802_ = 0; candidate.m_6469_(m_269291_().m_269390_(this, m_19749_()), damage); }
        }
        // Underwater blasts emit 12 of one particle type, other blasts a single one, and both then
        // add a shared burst of 15.
        server.m_8767_(m_20069_() ? ParticleTypes.f_123795_ : ParticleTypes.f_123813_, m_20185_(), m_20186_(), m_20189_(), m_20069_() ? 12 : 1, .12, .12, .12, .03);
        server.m_8767_(ParticleTypes.f_123797_, m_20185_(), m_20186_(), m_20189_(), 15, .4, .4, .4, .1);
        m_9236_().m_5594_(null, m_20183_(), ToySounds.get("impact"), SoundSource.NEUTRAL, .4f, 1);
        m_146870_();
    }
    @Override public void m_7380_(CompoundTag data) {
        super.m_7380_(data); data.m_128379_("Interceptor", interceptor); data.m_128379_("Decoyed", decoyed); data.m_128350_("InterceptAccuracy", interceptAccuracy); data.m_128405_("InterceptHits", interceptionHits); if(interceptTarget != null) data.m_128362_("InterceptTarget", interceptTarget);
        if(strikePoint != null) { data.m_128347_("MissileX", strikePoint.f_82479_); data.m_128347_("MissileY", strikePoint.f_82480_); data.m_128347_("MissileZ", strikePoint.f_82481_); data.m_128347_("LaunchHeight", launchHeight); data.m_128379_("Boosted", boosted); }
        data.m_128405_("ProjectileStyle", style().ordinal());
        if(guidedTarget != null) data.m_128362_("GuidedTarget", guidedTarget); data.m_128379_("DefensiveRound", defensiveRound);
        data.m_128379_("Torpedo", torpedo); data.m_128350_("Damage", damage); data.m_128347_("Radius", blastRadius);
        data.m_128379_("Grenade", grenade); data.m_128405_("Age", age); data.m_128405_("Generation", generation); data.m_128405_("Team", team); if(battleId!=null) data.m_128362_("BattleId", battleId); if(controllerPos!=null) data.m_128356_("Controller", controllerPos.m_121878_());
    }
    @Override public void m_7378_(CompoundTag data) {
        // A round reloads as an interceptor only when its target id was saved too, and accuracy
        // and hit count are re-clamped.
        super.m_7378_(data); interceptor=data.m_128471_("Interceptor")&&data.m_128403_("InterceptTarget"); decoyed=data.m_128471_("Decoyed"); interceptTarget=data.m_128403_("InterceptTarget")?data.m_128342_("InterceptTarget"):null; interceptAccuracy=Mth.m_14036_(data.m_128457_("InterceptAccuracy"),0,1); interceptionHits=Math.max(0,data.m_128451_("InterceptHits"));
        // The MissileX key alone decides whether a strike point exists.
        strikePoint=data.m_128441_("MissileX")?new Vec3(data.m_128459_("MissileX"),data.m_128459_("MissileY"),data.m_128459_("MissileZ")):null; launchHeight=data.m_128459_("LaunchHeight"); boosted=data.m_128471_("Boosted");
        guidedTarget=data.m_128403_("GuidedTarget")?data.m_128342_("GuidedTarget"):null; defensiveRound=data.m_128471_("DefensiveRound");
        torpedo = data.m_128471_("Torpedo");
        // Without a saved style, the style falls back to torpedo, grenade or shell based on the
        // flags, and damage and radius fall back to the army-man defaults.
        grenade = data.m_128471_("Grenade"); setStyle(data.m_128441_("ProjectileStyle")?Types.byId(ProjectileStyle.values(), data.m_128451_("ProjectileStyle")):torpedo?ProjectileStyle.TORPEDO:grenade?ProjectileStyle.GRENADE:ProjectileStyle.SHELL); damage = data.m_128441_("Damage") ? data.m_128457_("Damage") : grenade ? 6 : 10; blastRadius = data.m_128441_("Radius") ? data.m_128459_("Radius") : grenade ? 2.5 : 1.8; age = data.m_128451_("Age"); generation = data.m_128451_("Generation"); team=data.m_128451_("Team"); battleId = data.m_128403_("BattleId") ? data.m_128342_("BattleId") : null; controllerPos = data.m_128441_("Controller") ? BlockPos.m_122022_(data.m_128454_("Controller")) : null;
    }
}
