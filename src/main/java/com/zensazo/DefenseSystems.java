/*
 * Runs a vehicle's automatic air defence and aircraft countermeasures on each call to tick().
 * Cooldowns and heat decay every call. The threat scan and the firing pass run only on staggered
 * clock ticks. Projectiles come from the vehicle's controller list: hostile ones nearby are
 * counted and reported, and guided ones near an airborne aircraft trigger flares. A capable
 * vehicle then fires an intercepting ToyProjectile at the nearest target it can see. save() and
 * load() persist the counters with clamped ranges.
 */
package com.zensazo;

import java.util.Comparator;
import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class DefenseSystems {
    private final DioramaVehicleEntity vehicle;
    /**
     * heat stays between 0 and 100; flares between 0 and 8; once overheated, the system stays
     * blocked until heat falls to 30 or below.
     */
    private int heat; private boolean overheated; public boolean enabled = true, automaticFlares = true; private int cooldown, flareCooldown, evasion, threats, interceptions; private int flares = 8;
    public int heat(){ return heat; } public boolean overheated(){ return overheated; }
    public DefenseSystems(DioramaVehicleEntity vehicle){ this.vehicle = vehicle; }
    /**
     * Five kinds can intercept; aircraft use only the flare and evasion paths.
     */
    public static boolean capable(VehicleKind kind){ return kind == VehicleKind.CIWS || kind == VehicleKind.AA_GUN || kind == VehicleKind.MISSILE_TRUCK || kind == VehicleKind.VLS_AA || kind == VehicleKind.MISSILE_CRUISER; }
    public int flares(){ return flares; } public int cooldown(){ return cooldown; } public int flareCooldown(){ return flareCooldown; } public int evasion(){ return evasion; } public int threats(){ return threats; } public int interceptions(){ return interceptions; }
    /**
     * VLS_AA and MISSILE_TRUCK fall to the last case: 48 with radar coverage, otherwise 28.
     */
    public double range(){ return vehicle.kind()==VehicleKind.CIWS ? 30 : vehicle.kind()==VehicleKind.AA_GUN ? 24 : vehicle.kind()==VehicleKind.MISSILE_CRUISER ? 40 : vehicle.systems.radarCoverage() ? 48 : 28; }
    public void credited(){ interceptions++; }
    /**
     * Non-aircraft always get 0. For example, with 5 flares, rearm(10) adds min(10, 3) = 3 and
     * returns 3, and a negative amount adds nothing.
     */
    public int rearm(int amount){ if(!vehicle.isAircraft()) return 0; int refill=Math.min(Math.max(0,amount),8-flares); flares+=refill; return refill; }
    /**
     * The squared-distance bound uses range() squared (CIWS: 900). The clip from the muzzle to the
     * projectile must hit no block collider.
     */
    public boolean canIntercept(ToyProjectile p){
        return capable(vehicle.kind()) && vehicle.operational() && p.hostileTo(vehicle) && p.interceptable() && vehicle.m_20280_(p) <= range()*range()
            && vehicle.m_9236_().m_45547_(new ClipContext(muzzle(), p.m_20182_(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, vehicle)).m_6662_() == HitResult.Type.MISS;
    }
    private Vec3 muzzle(){ return vehicle.kind()==VehicleKind.VLS_AA || vehicle.kind()==VehicleKind.MISSILE_CRUISER ? vehicle.missiles.launchOrigin() : vehicle.m_20182_().m_82520_(0,1.2,0); }
    /**
     * Returns true only on a call that launches an interceptor.
     */
    public boolean tick(){
        // heat drops one point every third clock tick, so cooling from 100 to 30 takes about 210
        // ticks.
        if(heat>0 && vehicle.animationClock()%3==0) heat--;
        if(overheated && heat<=30) overheated=false;
        if(cooldown>0) cooldown--;
        if(flareCooldown>0) flareCooldown--;
        if(evasion>0) evasion--;
        // Adding the entity id to the clock offsets each vehicle's scan tick, so vehicles with
        // different ids scan at different times. Capable or aircraft vehicles scan every 5 ticks,
        // others every 20.
        int rate=(capable(vehicle.kind())||vehicle.isAircraft())?5:20;
        if(((vehicle.animationClock()+vehicle.m_19879_())%rate)!=0) return false;
        var controller = vehicle.controller(); if(controller==null) return false;
        List<ToyProjectile> threatList = controller.projectiles();
        // The threat count is refreshed and reported even when defence is disabled or overheated.
        // The range is 24 blocks (576 squared), and only projectiles that are guided at or
        // approaching the vehicle count.
        threats = (int) threatList.stream().filter(p -> p.hostileTo(vehicle) && p.interceptable() && vehicle.m_20280_(p)< 24*24 && (p.guidedAt(vehicle)||p.approaching(vehicle))).count();
        vehicle.incoming(threats);
        // 324 is 18 squared, a tighter trigger than the 24-block threat count.
        if(vehicle.isAircraft() && vehicle.airborne() && automaticFlares && threatList.stream().anyMatch(p -> p.hostileTo(vehicle) && p.guidedAt(vehicle) && vehicle.m_20280_(p)<324)) deployFlares();
        if(overheated || !enabled || !capable(vehicle.kind()) || cooldown>0 || vehicle.cooldown>0 || vehicle.systems.ammo()==0 || (vehicle.kind().missileSystems() && vehicle.missiles.busy())) return false;
        ToyProjectile target=threatList.stream().filter(this::canIntercept).min(Comparator.comparingDouble(vehicle::m_20280_)).orElse(null);
        // The launch cell is read before any launch. If the entity cannot be created or ammo
        // cannot be spent, nothing is spawned and no cooldown starts.
        if(target==null) return false; Vec3 origin=muzzle(); int cell=vehicle.missiles.launchCell(); ToyProjectile round=ZensaZo.PROJECTILE.get().m_20615_(vehicle.m_9236_());
        if(round==null || !vehicle.systems.spendAmmo()) return false;
        round.m_5602_(vehicle); round.configure(vehicle,false,0,0); round.m_146884_(origin);
        round.intercept(target,vehicle.kind()==VehicleKind.CIWS?.48f:vehicle.kind()==VehicleKind.AA_GUN?.62f:.82f); if(vehicle.kind()==VehicleKind.CIWS) round.setStyle(ProjectileStyle.TRACER);
        // Yaw comes from atan2(z, x) minus 90 and minus the body's current yaw, giving a turret
        // angle relative to the hull. Elevation comes from atan2 of the height against the
        // horizontal length.
        vehicle.m_9236_().m_7967_(round); vehicle.fired(); Vec3 delta=target.m_20182_().m_82546_(vehicle.m_20182_()); vehicle.aim((float)Math.toDegrees(Math.atan2(delta.f_82481_,delta.f_82479_))-90-vehicle.m_146908_()); vehicle.elevation((float)Math.toDegrees(Math.atan2(delta.f_82480_,delta.m_165924_())));
        // Each CIWS shot adds 9 heat: from 0, the twelfth shot caps at 100 and sets overheated.
        if(vehicle.kind()==VehicleKind.CIWS){ heat=Math.min(100,heat+9); overheated=heat>=100; }
        // The same cooldown (3, 10 or 40) is copied to the vehicle. Missile kinds also pass it to
        // defensiveLaunch with the cell read before firing.
        cooldown=vehicle.kind()==VehicleKind.CIWS?3:vehicle.kind()==VehicleKind.AA_GUN?10:40; vehicle.cooldown=cooldown; if(vehicle.kind().missileSystems()) vehicle.missiles.defensiveLaunch(cooldown,cell); return true;
    }
    /**
     * Each burst costs one flare, blocks flares for 100 ticks and starts 30 evasion ticks. Every
     * guided hostile within 24 blocks gets decoy() with a flag that is true when a random draw is
     * below .65.
     */
    public boolean deployFlares(){ if(!vehicle.operational() || !vehicle.isAircraft() || !vehicle.airborne() || flares<=0 || flareCooldown>0) return false; flares--; flareCooldown=100; evasion=30; if(vehicle.controller()!=null) for(var p:vehicle.controller().projectiles()) if(p.hostileTo(vehicle)&&p.guidedAt(vehicle)&&vehicle.m_20280_(p)<24*24) p.decoy(vehicle,vehicle.m_217043_().m_188501_()<.65f); if(vehicle.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl){ sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123747_,vehicle.m_20185_(),vehicle.m_20186_()+.3,vehicle.m_20189_(),1,0,0,0,0); sl.m_5594_(null,vehicle.m_20183_(),net.minecraft.sounds.SoundEvents.f_11932_,net.minecraft.sounds.SoundSource.NEUTRAL,.3f,1.7f);} return true; }
    /**
     * The id's parity fixes a side of +1 or -1 per vehicle. The nudge is applied only when the
     * shifted bounding box passes m_45756_, and bank eases toward ±26 in steps of 3.
     */
    public void evade(){ if(evasion==0 || !vehicle.isAircraft() || !vehicle.airborne()) return; double rad=Math.toRadians(vehicle.m_146908_()); double s=vehicle.m_19879_()%2==0?1:-1; Vec3 nudge=new Vec3(Math.cos(rad)*s*.12,.025,Math.sin(rad)*s*.12); if(vehicle.m_9236_().m_45756_(vehicle,vehicle.m_20191_().m_82383_(nudge))) vehicle.m_6478_(net.minecraft.world.entity.MoverType.SELF,nudge); vehicle.bank(Mth.m_14121_(vehicle.bank(),(float)(s*26),3));
        // Particles appear only during the first 12 evasion ticks, on even counts, spreading
        // outward. At evasion 20, the offset is (30-20)*.08 = 0.8.
        if(vehicle.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl && evasion>18&&evasion%2==0) for(int side:new int[]{-1,1}){double o=(30-evasion)*.08;sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123810_,vehicle.m_20185_()+Math.cos(rad)*o*side,vehicle.m_20186_()-.2,vehicle.m_20189_()+Math.sin(rad)*o*side,1,0,0,0,.015);sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123744_,vehicle.m_20185_()+Math.cos(rad)*o*side,vehicle.m_20186_()-.2,vehicle.m_20189_()+Math.sin(rad)*o*side,1,0,0,0,.01);} }
    public void save(net.minecraft.nbt.CompoundTag tag){ tag.m_128405_("DefenseHeat",heat); tag.m_128379_("DefenseOverheated",overheated); tag.m_128379_("PointDefense",enabled); tag.m_128379_("AutomaticFlares",automaticFlares); tag.m_128405_("FlareBursts",flares); tag.m_128405_("DefenseCooldown",cooldown); tag.m_128405_("FlareCooldown",flareCooldown); tag.m_128405_("EvasionTicks",evasion); tag.m_128405_("InterceptedMissiles",interceptions); }
    /**
     * Missing PointDefense or AutomaticFlares keys default to true, and missing FlareBursts gives
     * 8. overheated is restored only above 30 heat, matching tick()'s clearing rule.
     */
    public void load(net.minecraft.nbt.CompoundTag tag){ heat=Mth.m_14045_(tag.m_128451_("DefenseHeat"),0,100); overheated=tag.m_128471_("DefenseOverheated")&&heat>30; enabled=!tag.m_128441_("PointDefense")||tag.m_128471_("PointDefense"); automaticFlares=!tag.m_128441_("AutomaticFlares")||tag.m_128471_("AutomaticFlares"); flares=tag.m_128441_("FlareBursts")?Mth.m_14045_(tag.m_128451_("FlareBursts"),0,8):8; cooldown=Mth.m_14045_(tag.m_128451_("DefenseCooldown"),0,100); flareCooldown=Mth.m_14045_(tag.m_128451_("FlareCooldown"),0,100); evasion=Mth.m_14045_(tag.m_128451_("EvasionTicks"),0,30); interceptions=Math.max(0,tag.m_128451_("InterceptedMissiles")); }
}
