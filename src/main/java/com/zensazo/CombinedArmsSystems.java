/*
 * Runs the per-tick behaviour of the vehicles this class handles: ground and naval gunnery,
 * aircraft flight and attack runs, hangar servicing, searchlights, spotting, and the aircraft
 * carrier's stored-aircraft cycle. Each DioramaVehicleEntity owns one instance, and tick()
 * dispatches on its kind. A carrier keeps stored aircraft as saved tags in bay, launches them one
 * at a time from carrierTick, and marks each launched craft with its UUID in homeCarrier. That
 * mark makes the aircraft's own tick call returnToCarrier, which flies it back and writes it into
 * the carrier's bay again. save and load persist the bay, the home link and both counters.
 */
package com.zensazo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;

/** Coastal combat, hangar maintenance and aircraft carrier lifecycle. */
public final class CombinedArmsSystems {
    /**
     * Vehicle this instance drives; its kind selects every branch below.
     */
    private final DioramaVehicleEntity v;
    /**
     * Saved aircraft tags held by a carrier, with UUID stripped; other code here keeps it at four
     * or fewer entries.
     */
    public final List<CompoundTag> bay = new ArrayList<>();
    /**
     * Set only on aircraft launched by carrierTick; while non-null, tick() first tries the
     * return-to-carrier logic.
     */
    public UUID homeCarrier;
    public boolean dive = true;
    /**
     * sortieTicks counts ticks since launch and is read by returnToCarrier; launchCooldown is the
     * carrier's delay between launches or recoveries.
     */
    private int sortieTicks, launchCooldown;
    public CombinedArmsSystems(DioramaVehicleEntity vehicle) { v = vehicle; }

    /**
     * Engagement radius passed to targets() in combat(); kinds not listed get 0.
     */
    public double range() {
        return switch (v.kind()) {
            case COASTAL_GUN -> 64;
            case CARRIER, TORPEDO_BOAT, SUBMARINE -> 48;
            case WATCHTOWER -> 36;
            case HEAVY_TANK, TANK_DESTROYER -> 44;
            case LIGHT_TANK, SCOUT_CAR, APC, PATROL_BOAT -> 28;
            default -> 0;
        };
    }

    /**
     * Returns false when this system does not handle the vehicle, so the caller can run other
     * logic; true otherwise. A returning aircraft skips all normal behaviour for that tick.
     */
    public boolean tick() {
        if (homeCarrier != null && returnToCarrier()) return true;
        VehicleKind kind = v.kind();
        // Kinds declared before ATTACK_HELICOPTER are left to other code.
        if (kind.ordinal() < VehicleKind.ATTACK_HELICOPTER.ordinal()) return false;
        if (kind.aircraft()) { v.guards.tick(); fly(); return true; }
        if (kind == VehicleKind.CAMO_NET) return true;
        if (kind == VehicleKind.HANGAR) { serviceHangar(); return true; }
        if (kind == VehicleKind.SEARCHLIGHT) { searchlight(); return true; }
        if (kind == VehicleKind.CARRIER) { carrierTick(); combat(); v.systems.sail(); return true; }
        if (kind == VehicleKind.TRANSPORT_TRUCK) { v.systems.groundMove(); unloadAtRouteEnd(); return true; }
        combat();
        if (kind.ship()) v.systems.sail();
        if (kind == VehicleKind.APC) unloadAtRouteEnd();
        if (kind == VehicleKind.SCOUT_CAR || kind == VehicleKind.WATCHTOWER) spot();
        return true;
    }

    /**
     * Deploys cargo once an advancing vehicle is within the 9 threshold of its final waypoint and
     * the call on m_21573_ reports finished.
     */
    private void unloadAtRouteEnd() {
        if (v.order() == Types.BattleOrder.ADVANCE && !v.route().isEmpty()
                && v.m_20182_().m_82557_(Vec3.m_82539_(v.route().get(v.route().size()-1))) < 9
                && v.m_21573_().m_26571_()) v.systems.deploy();
    }

    /**
     * Picks one target, turns the turret toward it and fires when aligned; without a usable
     * target, mobile ground vehicles move instead.
     */
    private void combat() {
        VehicleKind kind = v.kind();
        // Coastal guns only consider ships, and tank destroyers only targets within 22 degrees of
        // relativeAim. Submarines and torpedo boats skip the third filter, so they can engage
        // without passing m_142582_. Ties in rank favour vehicles for tank destroyers, then the
        // smallest m_20280_.
        LivingEntity target = v.targets(range()).stream()
                .filter(e -> kind != VehicleKind.COASTAL_GUN
                        || (e instanceof DioramaVehicleEntity ship && ship.kind().ship()))
                .filter(e -> kind != VehicleKind.TANK_DESTROYER
                        || Math.abs(v.systems.relativeAim(e)) < 22)
                .filter(e -> kind == VehicleKind.SUBMARINE || kind == VehicleKind.TORPEDO_BOAT
                        || v.m_142582_(e))
                .min(Comparator.comparingInt((LivingEntity e) -> TacticalOrders.rank(v, e))
                        .thenComparingInt(e -> kind == VehicleKind.TANK_DESTROYER && e instanceof DioramaVehicleEntity ? 0 : 1)
                        .thenComparingDouble(v::m_20280_))
                .orElse(null);
        // Crew weapons need at least one crew member, and any weapon needs ammo.
        if (target != null && (!kind.crewWeapon() || v.crewCount() > 0) && v.systems.ammo() > 0) {
            v.m_21573_().m_26573_();
            float deltaAim = v.systems.relativeAim(target);
            // Heavy tanks traverse at 1.2 degrees per tick, others at 3.
            float turn=kind==VehicleKind.HEAVY_TANK?1.2F:3F;
            v.aim(Mth.m_14148_(v.turret(),deltaAim,turn));
            // Elevation aims from 0.9 above the vehicle's base to the target's box centre;
            // horizontal is floored at 0.1 so atan2 never receives two zeros.
            double dy=target.m_20191_().m_82399_().f_82480_-v.m_20186_()-0.9;
            double horizontal=Math.max(.1,target.m_20182_().m_82546_(v.m_20182_()).m_165924_());
            v.elevation((float)Math.toDegrees(Math.atan2(dy,horizontal)));
            // Fires only once cooldown has expired and the turret is within 9 degrees of the
            // wanted aim.
            if(v.cooldown==0&&Math.abs(Mth.m_14177_(deltaAim-v.turret()))<9){
                boolean torpedo=kind==VehicleKind.TORPEDO_BOAT||kind==VehicleKind.SUBMARINE;
                float damage=switch(kind){
                    case COASTAL_GUN->42f;case HEAVY_TANK->34f;case TANK_DESTROYER->40f;
                    case LIGHT_TANK->17f;case TORPEDO_BOAT,SUBMARINE->48f;case CARRIER->6f;default->3f;
                };
                // Precedence makes this (armor and not APC) or coastal gun; such shells splash
                // 2.2, torpedoes 1.6 and everything else 0.2.
                boolean shell=kind.armor()&&kind!=VehicleKind.APC||kind==VehicleKind.COASTAL_GUN;
                shoot(target,damage,shell?2.2:torpedo?1.6:0.2,false,torpedo);
                // For example, a heavy tank deals 34 damage and then waits 95 ticks; unlisted
                // kinds refire after 8.
                v.cooldown=switch(kind){case HEAVY_TANK->95;case TANK_DESTROYER->85;case LIGHT_TANK->45;case COASTAL_GUN,TORPEDO_BOAT,SUBMARINE->110;default->8;};
            }
        } else if (!kind.stationary() && !kind.ship()) v.systems.groundMove();
    }

    /**
     * Spends one round first and returns without a projectile if that fails. Lob shots arc toward
     * the target, direct shots fly straight, and torpedoes are additionally marked and guided.
     */
    private void shoot(LivingEntity target, float damage, double splash, boolean lob, boolean torpedo) {
        if (!v.systems.spendAmmo()) return;
        ToyProjectile p = ZensaZo.PROJECTILE.get().m_20615_(v.m_9236_());
        if (p == null) return;
        p.m_5602_(v);
        p.configure(v, lob, damage, splash);
        // Muzzle height by type: torpedo 0.12, lob -0.05, watchtower 2.7, aircraft 0.35, otherwise
        // 0.9.
        Vec3 start = v.m_20182_().m_82520_(0, torpedo?0.12:lob?-0.05:v.kind()==VehicleKind.WATCHTOWER?2.7:v.isAircraft()?.35:0.9, 0);
        p.m_146884_(start);
        if (lob) {
            double dy = start.f_82480_-target.m_20186_();
            // Flight time grows with drop height and is at least 12. For example, dy 10 gives
            // sqrt(20/0.035) ≈ 23.9, so 23; dy 1 gives 7, raised to 12.
            p.lobAt(target.m_20191_().m_82399_(), Math.max(12,(int)Math.sqrt(Math.max(1,dy)*2/.035)));
        } else {
            Vec3 aim = target.m_20191_().m_82399_();
            // Torpedoes aim level at launch height, so they run flat toward the target's position.
            if(torpedo)aim=new Vec3(aim.f_82479_,start.f_82480_,aim.f_82481_);
            Vec3 dir = aim.m_82546_(start).m_82541_();
            p.m_6686_(dir.f_82479_,dir.f_82480_,dir.f_82481_,torpedo?0.5F:1.5F,0);
        }
        if(torpedo){p.setTorpedo();p.guide(target);}
        v.m_9236_().m_7967_(p); v.fired();
    }

    /**
     * Chooses a destination, moves toward it, and may attack or spot; with flightMode 2 on the
     * last waypoint, non-transport aircraft land there.
     */
    private void fly() {
        VehicleKind kind=v.kind();
        // Bombers ignore airborne targets.
        LivingEntity target=v.targets(44).stream().filter(e->kind!=VehicleKind.BOMBER||!Targeting.airborne(e)).filter(v::m_142582_).min(TacticalOrders.comparator(v)).orElse(null);
        boolean landing=v.flightMode==2&&kind!=VehicleKind.TRANSPORT_PLANE&&!v.route().isEmpty()&&v.waypointIndex==v.route().size()-1;
        double orbit=kind==VehicleKind.BOMBER||kind==VehicleKind.TRANSPORT_PLANE?10:6;
        // With no route, the aircraft circles its anchor at radius 10, climbing to the orbit
        // height of 10 for bombers and transports or 6 otherwise.
        Vec3 destination=v.anchor().m_82520_(Math.sin(v.animationClock()*.014)*10,orbit,Math.cos(v.animationClock()*.014)*10);
        if(!v.route().isEmpty())destination=Vec3.m_82539_(v.route().get(Math.min(v.waypointIndex,v.route().size()-1))).m_82520_(0,landing?0:orbit,0);
        if(v.flightMode==0&&target!=null&&kind!=VehicleKind.RECON_PLANE&&kind!=VehicleKind.TRANSPORT_PLANE){
            // Rotorcraft always close on the target; fixed-wing aircraft do so only during the
            // first 95 of every 220 clock ticks, then break away.
            if(kind.rotorcraft()||v.animationClock()%220<95)destination=target.m_20182_().m_82520_(0,orbit,0);
        }
        // Arrival radius is 0.16 when landing and 6 otherwise; a landed aircraft levels out, drops
        // gear and stops moving.
        if(v.m_20182_().m_82557_(destination)<(landing?.16:6)){
            if(landing){v.bank(0);v.gear(1);return;}
            if(kind==VehicleKind.TRANSPORT_PLANE&&v.waypointIndex>=v.route().size()-1)dropSquad();
            // Waypoints wrap to the start, so routes loop.
            if(!v.route().isEmpty())v.waypointIndex=(v.waypointIndex+1)%v.route().size();
        }
        double speed=kind.rotorcraft()?.17:kind==VehicleKind.PROP_FIGHTER?.32:kind==VehicleKind.BOMBER||kind==VehicleKind.TRANSPORT_PLANE?.22:.29;
        moveAircraft(destination,landing,speed,kind==VehicleKind.PROP_FIGHTER?5:3);
        if(kind==VehicleKind.RECON_PLANE){spot();return;}
        if(!landing&&target!=null&&v.cooldown==0&&v.flightMode==0){
            boolean bomb=kind==VehicleKind.BOMBER;
            // Bombers release within 4 blocks horizontally; others fire within 32 degrees of aim.
            boolean ready=bomb?target.m_20182_().m_82546_(v.m_20182_()).m_165924_()<4:Math.abs(v.systems.relativeAim(target))<32;
            if(ready){shoot(target,bomb?26:kind==VehicleKind.ATTACK_HELICOPTER?14:kind==VehicleKind.ATTACK_PLANE?9:5,bomb?2.8:kind==VehicleKind.ATTACK_HELICOPTER?1.5:.4,bomb,false);v.cooldown=bomb?35:kind==VehicleKind.ATTACK_HELICOPTER?25:10;}
        }
    }
    /**
     * Landing fixed-wing craft glide down: at forward 7, the target is raised 1.2 and speed is
     * capped at 0.385; at forward 1 there is no lift and speed is 0.055.
     */
    private void moveAircraft(Vec3 destination,boolean landing,double speed,float gain){
        if(landing&&!v.kind().rotorcraft()){
            double forward=destination.m_82546_(v.m_20182_()).m_165924_();
            destination=destination.m_82520_(0,Math.max(0,Math.min(5,(forward-2)*.24)),0);
            speed=Math.min(speed,Math.max(.055,forward*.055));
        }
        Vec3 toward=destination.m_82546_(v.m_20182_());
        // Heading toward the destination, offset by 90 degrees to match the entity's yaw
        // convention.
        float desired=(float)Math.toDegrees(Math.atan2(toward.f_82481_,toward.f_82479_))-90;
        float diff=Mth.m_14177_(desired-v.m_146908_());
        v.m_146922_(Mth.m_14148_(v.m_146908_(),desired,gain));
        // Banks against the turn, limited to 28 degrees, easing 2 per tick; gear eases down while
        // landing.
        v.bank(Mth.m_14121_(v.bank(),landing?0:Mth.m_14036_(-diff,-28,28),2));
        v.gear(Mth.m_14121_(v.gear(),landing?1:0,.035f));
        double yaw=Math.toRadians(v.m_146908_());
        // Landing and rotorcraft move straight at the destination with clamped components;
        // fixed-wing aircraft fly forward along their current yaw.
        Vec3 velocity=landing||v.kind().rotorcraft()
                ?new Vec3(Mth.m_14008_(toward.f_82479_*.08,-speed,speed),Mth.m_14008_(toward.f_82480_*.07,-.12,.14),Mth.m_14008_(toward.f_82481_*.08,-speed,speed))
                :new Vec3(-Math.sin(yaw)*speed,Mth.m_14008_(toward.f_82480_*.05,-.12,.17),Math.cos(yaw)*speed);
        // If the level check on the shifted box fails, the craft climbs straight up at 0.18
        // instead.
        if(!v.m_9236_().m_45756_(v,v.m_20191_().m_82383_(velocity)))velocity=new Vec3(0,.18,0);
        v.m_146926_(Mth.m_14121_(v.m_146909_(),(float)-Math.toDegrees(Math.atan2(velocity.f_82480_,Math.max(.1,velocity.m_165924_()))),1));
        v.m_6478_(MoverType.SELF,velocity); v.m_20256_(Vec3.f_82478_);
    }

    /**
     * Spawns each soldier stored in cargo as a live ArmyManEntity sent toward the last waypoint,
     * or the current position without a route. Returns the number dropped.
     */
    public int dropSquad() {
        if (!v.operational()||!v.airborne()||!(v.m_9236_() instanceof ServerLevel level)) return 0;
        int drops=0; BlockPos landing=v.route().isEmpty()?v.m_20183_():v.route().get(v.route().size()-1);
        // Iterates backwards so remove(i) leaves lower indices valid.
        for (int i=v.systems.cargo.size()-1;i>=0;i--) {
            // Identity keys are stripped so each spawned copy is independent of any earlier battle
            // or controller.
            CompoundTag data=v.systems.cargo.get(i).m_6426_(); data.m_128473_("UUID"); data.m_128473_("BattleId"); data.m_128473_("Controller");
            Entity loaded=EntityType.m_20645_(data, level, e->e);
            if (loaded instanceof ArmyManEntity soldier) {
                soldier.placer=v.owner; soldier.setArmyTeam(v.armyTeam());
                // Integer i/2 staggers soldiers in pairs: i=0 at x -1.2, z 0; i=3 at x 1.65, z
                // 0.65.
                soldier.m_146884_(v.m_20182_().m_82520_((i%2==0?-1:1)*(1.2+i/2*.45),-.4,i/2*.65));
                soldier.bind(v.controller()); soldier.setBattleState(Types.BattleState.SETUP); level.m_7967_(soldier);
                soldier.activate(); soldier.beginDrop(landing); v.systems.cargo.remove(i); drops++;
            }
        }
        v.systems.updateRoster(); return drops;
    }

    private void spot() {
        // Runs every 30 clock ticks; an uncrewed watchtower does nothing.
        if(v.animationClock()%30!=0||v.kind()==VehicleKind.WATCHTOWER&&v.crewCount()==0)return;
        for(LivingEntity e:v.targets(48)) if(v.m_142582_(e))
            ((ServerLevel)v.m_9236_()).m_8767_(ParticleTypes.f_123810_,e.m_20185_(),e.m_20186_()+e.m_20206_()+.4,e.m_20189_(),1,0,.1,0,0);
    }
    /**
     * Tracks the best airborne target, or sweeps continuously at 35 degrees elevation when there
     * is none.
     */
    private void searchlight() {
        LivingEntity e=v.targets(48).stream().filter(Targeting::airborne).min(TacticalOrders.comparator(v)).orElse(null);
        v.aim(e==null?v.animationClock()*1.2f:Mth.m_14148_(v.turret(),v.systems.relativeAim(e),5));
        v.elevation(e==null?35:(float)Math.toDegrees(Math.atan2(e.m_20186_()-v.m_20186_(),Math.max(.1,e.m_20182_().m_82546_(v.m_20182_()).m_165924_()))));
    }
    /**
     * Every 40 clock ticks, each friendly grounded aircraft in range needing health, ammo, guard
     * ammo or flares gets 2 health and 3 resupply for one stock.
     */
    private void serviceHangar() {
        if(v.animationClock()%40!=0)return;
        for(DioramaVehicleEntity plane:v.m_9236_().m_6443_(DioramaVehicleEntity.class,v.m_20191_().m_82400_(2),e->v.systems.friendly(e)&&e.isAircraft()&&!e.airborne())){
            if((plane.m_21223_()<plane.m_21233_()||plane.systems.ammo()<plane.kind().ammo||plane.guards.needsAmmo()||plane.defense.flares()<8)&&v.systems.spendStock(1)){plane.m_5634_(2);plane.systems.resupply(3);}
        }
    }
    /**
     * Stores nearby matching carrier aircraft during setup, up to four, and removes them from the
     * world; returns how many were stored.
     */
    public int loadAircraft() {
        if (v.kind() != VehicleKind.CARRIER || v.battleState() != Types.BattleState.SETUP) return 0;
        int loaded = 0;
        for (var plane : v.m_9236_().m_6443_(DioramaVehicleEntity.class, v.m_20191_().m_82400_(8),
                p -> p.kind().carrierAircraft()&&p.battleState()==Types.BattleState.SETUP&&Objects.equals(p.owner,v.owner)&&p.armyTeam()==v.armyTeam()&&Objects.equals(p.battleId,v.battleId)&&p.generation==v.generation)) {
            if (bay.size() >= 4) break;
            // UUID is dropped so a later respawn gets a fresh identity.
            CompoundTag tag = new CompoundTag(); plane.m_20223_(tag); tag.m_128473_("UUID");
            bay.add(tag); plane.m_146870_(); loaded++;
        }
        v.systems.updateRoster();
        return loaded;
    }
    /**
     * Rebuilds an aircraft from a bay tag without adding it to the world; the caller must spawn or
     * discard it. Non-carrier aircraft give null.
     */
    private DioramaVehicleEntity createStored(CompoundTag source) {
        CompoundTag tag=source.m_6426_();tag.m_128473_("UUID");tag.m_128473_("BattleId");tag.m_128473_("Controller");tag.m_128473_("HomeCarrier");
        if(!(EntityType.m_20645_(tag,(ServerLevel)v.m_9236_(),e->e)instanceof DioramaVehicleEntity p)||!p.kind().carrierAircraft())return null;
        p.setOwner(v.owner);p.setArmyTeam(v.armyTeam());p.setBattleState(Types.BattleState.SETUP);p.route().clear();p.combined.homeCarrier=null;return p;
    }
    /**
     * Places every stored aircraft beside the carrier during setup; blocked ones are discarded and
     * their tag stays in the bay. Slot 2, for example, goes to x -4, z 3.
     */
    public int unloadAircraft() {
        if (v.kind() != VehicleKind.CARRIER || v.battleState() != Types.BattleState.SETUP || !(v.m_9236_() instanceof ServerLevel level)) return 0;
        int deployed = 0;
        for (int i=bay.size()-1;i>=0;i--) {
            DioramaVehicleEntity p=createStored(bay.get(i)); if(p==null)continue;
            p.m_146884_(v.m_20182_().m_82520_((i%2==0?-1:1)*4,v.kind().height+.5,i/2*3));
            if(!v.m_9236_().m_45756_(p,p.m_20191_()))p.m_146870_();else{if(v.controller()!=null)p.bind(v.controller());level.m_7967_(p);bay.remove(i);deployed++;}
        }
        v.systems.updateRoster(); return deployed;
    }

    /**
     * Each step stops the launch for the tick. At most two of this carrier's aircraft fly within
     * 96 blocks, and an empty aircraft rearms fully for 20 stock.
     */
    private void carrierTick(){
        // Displayed seconds round up: 159 ticks shows 8s, 1 shows 1s.
        if(launchCooldown>0){launchCooldown--;status("Deck cycle: "+(launchCooldown/20+1)+"s");return;}
        if(bay.isEmpty()){status("Deck empty");return;}
        long active=v.m_9236_().m_6443_(DioramaVehicleEntity.class,v.m_20191_().m_82400_(96),p->v.m_20148_().equals(p.combined.homeCarrier)&&p.operational()).size();
        if(active>=2){status("Two aircraft on sortie; launch queued");return;}
        DioramaVehicleEntity p=createStored(bay.get(0));if(p==null)return;
        if(p.systems.ammo()==0&&p.kind().ammo>0){
            if(!v.systems.spendStock(20)){status("Rearm waiting for 20 supplies");p.m_146870_();return;}
            p.systems.resupply(p.kind().ammo);p.m_5634_(p.m_21233_());
        }
        // Launch point is 2 blocks along the carrier's heading, just above deck height.
        double yaw=Math.toRadians(v.m_146908_());p.m_146884_(v.m_20182_().m_82520_(-Math.sin(yaw)*2,v.kind().height+.7,Math.cos(yaw)*2));p.m_146922_(v.m_146908_());
        if(!v.m_9236_().m_45756_(p,p.m_20191_())){status("Launch blocked: clear the deck");p.m_146870_();return;}
        p.bind(v.controller());p.combined.homeCarrier=v.m_20148_();p.combined.sortieTicks=0;p.flightMode=0;v.m_9236_().m_7967_(p);p.activate();bay.remove(0);
        status("Aircraft launched");launchCooldown=160;v.systems.updateRoster();
    }
    /**
     * Returns true when this tick was spent holding or returning. The carrier link is cleared if
     * the carrier is gone, inoperative or in another battle.
     */
    private boolean returnToCarrier(){
        if(!(v.m_9236_()instanceof ServerLevel level))return false;sortieTicks++;
        if(!(level.m_8791_(homeCarrier)instanceof DioramaVehicleEntity carrier)||!carrier.operational()||!v.sameBattle(carrier)){homeCarrier=null;return false;}
        // Sortie lasts 400 ticks unless an ammo-using aircraft runs dry.
        if(sortieTicks<400&&(v.kind().ammo==0||v.systems.ammo()>0))return false;
        // Holds when the bay is full or another returning aircraft from this carrier has a lower
        // m_19879_, so recoveries happen one at a time.
        boolean queue=carrier.combined.bay.size()>=4||!level.m_6443_(DioramaVehicleEntity.class,carrier.m_20191_().m_82400_(64),p->p!=v&&homeCarrier.equals(p.combined.homeCarrier)&&p.operational()&&(p.combined.sortieTicks>=400||p.systems.ammo()==0)&&p.m_19879_()<v.m_19879_()).isEmpty();
        if(queue){double orbit=v.animationClock()*.02;moveAircraft(carrier.m_20182_().m_82520_(Math.sin(orbit)*10,7,Math.cos(orbit)*10),false,.25,4);status("Holding for carrier recovery slot");return true;}
        status("Returning to carrier for service");
        Vec3 deck=carrier.m_20182_().m_82520_(0,carrier.kind().height+.35,0);
        moveAircraft(deck,true,.30,5);
        if(v.m_20182_().m_82557_(deck)<1.3&&carrier.combined.bay.size()<4){
            // BattleState is stored as 0; paying 20 stock saves the aircraft with full health and
            // ammo, otherwise it keeps its current state.
            CompoundTag tag=new CompoundTag();v.m_20223_(tag);tag.m_128473_("UUID");tag.m_128473_("HomeCarrier");tag.m_128405_("BattleState",0);
            if(carrier.systems.spendStock(20)){tag.m_128350_("Health",v.m_21233_());tag.m_128405_("VehicleAmmo",v.kind().ammo);}
            carrier.combined.status("Aircraft recovered; repair / rearm cycle");carrier.combined.bay.add(tag);v.m_146870_();carrier.systems.updateRoster();carrier.combined.launchCooldown=140;
        }
        return true;
    }
    private void status(String value){v.getPersistentData().m_128359_("CarrierStatus",value);}
    public String status(){return v.getPersistentData().m_128461_("CarrierStatus");}

    public void save(CompoundTag t) {
        ListTag list = new ListTag(); bay.forEach(p -> list.add(p.m_6426_())); t.m_128365_("AircraftBay", list);
        t.m_128379_("Dive",dive);if(homeCarrier!=null)t.m_128362_("HomeCarrier",homeCarrier);t.m_128405_("SortieTicks",sortieTicks);t.m_128405_("LaunchCooldown",launchCooldown);
    }
    /**
     * Only carriers (four) and landing craft (one) keep bay entries; extra rows are ignored. Dive
     * defaults to true when absent, and negative counters become 0.
     */
    public void load(CompoundTag t) {
        bay.clear();
        if (v.kind() == VehicleKind.CARRIER || v.kind() == VehicleKind.LANDING_CRAFT)
            for (Tag row : t.m_128437_("AircraftBay", Tag.TAG_COMPOUND))
                if (bay.size() < (v.kind() == VehicleKind.LANDING_CRAFT ? 1 : 4)) bay.add(((CompoundTag) row).m_6426_());
        v.bayCount(bay.size());
        dive=!t.m_128441_("Dive")||t.m_128471_("Dive");
        homeCarrier=t.m_128403_("HomeCarrier")?t.m_128342_("HomeCarrier"):null;
        sortieTicks=Math.max(0,t.m_128451_("SortieTicks"));launchCooldown=Math.max(0,t.m_128451_("LaunchCooldown"));
    }
}
