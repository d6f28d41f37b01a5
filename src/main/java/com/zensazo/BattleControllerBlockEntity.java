/*
 * Runs a tabletop battle from a controller block. During SETUP, nearby actors are linked to it,
 * and Start records one snapshot per actor. Ticks then advance the battle to a win or a draw, and
 * Reset respawns the actors from those snapshots. An actor belongs to this controller only while
 * its battle key equals battleId and its epoch equals generation, so raising generation cuts off
 * every earlier actor at once. The helper systems (invasion, commands, report, stages, rules) are
 * driven from here through their begin, reset, tick, write and load calls. The phase flow is SETUP
 * to RUNNING, RUNNING and PAUSED back and forth, then FINISHED, and Reset returns to SETUP.
 */
package com.zensazo;

import static com.zensazo.Types.*;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class BattleControllerBlockEntity extends BlockEntity {
    /**
     * Phases are plain ints so they can be stored under "Phase". MAX_UNITS caps both the slot
     * count checked when linking and the number of snapshots accepted on load.
     */
    public static final int SETUP = 0, RUNNING = 1, PAUSED = 2, FINISHED = 3, MAX_UNITS = 256;

    /**
     * rosterSize is the expected number of linked actors, and any shortfall in actors() is treated
     * as unloaded toys. elapsed counts ticks, while duration is in seconds and is compared as
     * duration*20. For example, 120 seconds ends a timed battle at elapsed 2400.
     */
    public UUID battleId = UUID.randomUUID(); public UUID owner; public int generation, phase, radius = 24, elapsed, duration = 120, rosterSize;
    public BattleMode mode = BattleMode.CONTINUOUS; public String result = "Build your scene, then Claim nearby.";
    /**
     * Holds one tag per actor, captured in start() and used by resetScene(), invasion.tick() and
     * templates().
     */
    private final List<CompoundTag> snapshots = new ArrayList<>();
    public final InvasionSystems invasion = new InvasionSystems(this);
    public final CommandGroups commands = new CommandGroups(this);
    public final BattleReport report = new BattleReport(this);
    public final MissionStages stages = new MissionStages(this);
    public final FinalBattle rules = new FinalBattle(this);
	/**
	 * Long.MIN_VALUE marks a tick that has never run, and an epoch of -1 forces the first
	 * projectiles() call to query the level.
	 */
	private long projectileTick = Long.MIN_VALUE, warningTick = Long.MIN_VALUE; private int projectileEpoch = -1; private List<ToyProjectile> projectileCache = List.of();

    public List<CompoundTag> templates() { return snapshots.stream().map(CompoundTag::m_6426_).toList(); }

    public BattleControllerBlockEntity(BlockPos p, BlockState s) { super(ZensaZo.CONTROLLER_ENTITY.get(), p, s); }
    /**
     * An unowned controller can be edited by anyone. Otherwise the player must match owner or pass
     * the flag checked first.
     */
    public boolean canEdit(Player p) { return p.m_150110_().f_35937_ || owner == null || owner.equals(p.m_20148_()); }
    /**
     * Group orders are refused while any linked toy is unloaded or after the battle has finished.
     */
    public void orderAll(BattleOrder order) {
        var all = actors(); if (all.size() < rosterSize) { result = "Load all linked toys before issuing a group order."; changed(); return; }
		if (phase == FINISHED) { result = "Reset the scene before issuing new orders."; changed(); return; }
		// Command groups are cancelled before the loop runs, even when no unit then qualifies for
		// the order.
		commands.cancelAll();
        // aircraft, stationary vehicles and downed/destroyed units are skipped
        int count=0; for (var a : all) if (a instanceof DioramaVehicleEntity v && (v.isAircraft() || v.kind().stationary()) || a.battleState() == BattleState.DOWNED || a.battleState() == BattleState.DESTROYED) continue; else { a.setOrder(order); count++; }
        result = count == 0 ? "No linked ground / naval units. Claim nearby first." : (order == BattleOrder.HOLD ? "Hold position" : "Advance") + " ordered for " + count + " ground / naval units."; changed();
    }
    /**
     * Scans every entity in the server level and matches only ArmyManEntity by battleId and
     * generation. Off the server it returns an empty list.
     */
    public List<ArmyManEntity> units() { if (f_58857_ instanceof ServerLevel sl) { var result = new ArrayList<ArmyManEntity>(); for (Entity entity : sl.m_8583_()) if (entity instanceof ArmyManEntity u && battleId.equals(u.battleId) && generation == u.generation) result.add(u); return result; } return List.of(); }
    /**
     * Same scan for any BattleActor. It also drops entities flagged by m_213877_, so rosterSize
     * comparisons see only the actors that are present.
     */
    public List<BattleActor> actors() { if (f_58857_ instanceof ServerLevel sl) { var all = new ArrayList<BattleActor>(); for (Entity e : sl.m_8583_()) if (e instanceof BattleActor a && battleId.equals(a.battleKey()) && generation == a.epoch() && !e.m_213877_()) all.add(a); return all; } return List.of(); }
	// the projectile list is refreshed at most every two ticks, or when the generation changes
	public List<ToyProjectile> projectiles() { if (f_58857_ instanceof ServerLevel sl) { long now = sl.m_46467_(); if (projectileEpoch != generation || now - projectileTick >= 2 || projectileTick == Long.MIN_VALUE) { projectileCache = sl.m_6443_(ToyProjectile.class, new AABB(f_58858_).m_82400_(128), p -> p.belongsTo(this)).stream().limit(512).toList(); projectileTick = now; projectileEpoch = generation; } return projectileCache; } return List.of(); }
	// plays the warning sound no more than once per 20 ticks
	public void launchWarning(BlockPos pos) { if (f_58857_ == null) return; long now = f_58857_.m_46467_(); if (warningTick != Long.MIN_VALUE && now - warningTick < 20) return; warningTick = now; f_58857_.m_5594_(null, pos, SoundEvents.f_12355_.m_203334_(), SoundSource.NEUTRAL, 0.45F, 1.6F); }
    /**
     * Each actor takes one slot, plus its cargo and bay contents if it is a vehicle. For example,
     * a vehicle carrying 2 cargo and 1 bay unit uses 4 slots.
     */
    public int usedSlots() { return actors().stream().mapToInt(a -> 1 + (a instanceof DioramaVehicleEntity v ? v.systems.cargo.size() + v.combined.bay.size() : 0)).sum(); }
    /**
     * Rejects an actor if either side has left SETUP, if the distance measure exceeds 4096, if the
     * actor is keyed to another battle, or if both owners are set and differ. The slot cap is
     * skipped for actors already keyed to this battle, so relinking them never fails on the cap.
     * rosterSize is recounted after each bind.
     */
    public boolean linkActor(BattleActor a) { if (phase != SETUP || a.battleState() != BattleState.SETUP || a.entity().m_20182_().m_82557_(Vec3.m_82512_(f_58858_)) > 4096) return false; if (a.battleKey() != null && !battleId.equals(a.battleKey())) return false; if (owner != null && a.ownerId() != null && !owner.equals(a.ownerId())) return false; if (usedSlots()+1+(a instanceof DioramaVehicleEntity v?v.systems.cargo.size()+v.combined.bay.size():0) > MAX_UNITS && !battleId.equals(a.battleKey())) return false; a.bind(this); rosterSize = actors().size(); result = "Linked " + rosterSize + " toys. Start saves the scene."; changed(); return true; }
    public boolean link(ArmyManEntity unit) { return linkActor(unit); }
    /**
     * The box query is only coarse, so each hit is also checked against radius*radius. The default
     * radius of 24 allows 576.
     */
    public void claim() { if (phase!=SETUP || f_58857_ == null) return; for (Entity u : f_58857_.m_6249_((Entity)null, new AABB(f_58858_).m_82400_(radius), e -> e instanceof BattleActor)) if (u.m_20182_().m_82557_(Vec3.m_82512_(f_58858_)) <= radius*radius) linkActor((BattleActor)u); result = "Linked " + actors().size() + " toys. Start saves the scene."; changed(); }
    public void start() {
        // Resuming needs the full roster loaded, and only actors still PAUSED return to COMBAT.
        // Downed or destroyed ones stay as they are.
        if (phase==PAUSED) { if (actors().size()<rosterSize){result="Load all battlefield chunks before resuming."; changed(); return;} phase=RUNNING; actors().forEach(u -> { if(u.battleState()==BattleState.PAUSED)u.setBattleState(BattleState.COMBAT);}); result="Battle resumed."; changed(); return; }
        if (phase!=SETUP)return;
        // Waves are accepted only in Continuous mode.
        if (invasion.waves && mode != BattleMode.CONTINUOUS) { result="Waves require Continuous mode. Change mode or disable waves."; changed(); return; }
        // Checks run in order, and the first failure sets result. Stage errors come first, and
        // rule validation runs only when there are no stages and no stage error. Next come an
        // empty roster and unloaded actors. Last, when there are no stages and the mode is not
        // Continuous, at least two distinct teams must count for victory.
        var units=actors(); var invalid=stages.validate(); if(invalid.isEmpty()&&stages.stages.isEmpty())invalid=rules.validate(units); if(!invalid.isEmpty()){result=invalid;changed();return;} if(units.isEmpty()){result="No linked figures. Use Claim nearby first."; changed();return;} if(units.size()!=rosterSize){result="Some figures are unloaded. Load their chunks before starting."; changed();return;} if(stages.stages.isEmpty()&&mode!=BattleMode.CONTINUOUS&&units.stream().filter(BattleActor::countsForVictory).map(BattleActor::armyTeam).distinct().count()<2){result="Place and link at least two different armies."; changed();return;}
        // Snapshots are retaken from the current actors, then every helper begins. Actors are
        // activated only after the phase is RUNNING.
        snapshots.clear(); for(BattleActor u:units){CompoundTag t=new CompoundTag(); u.entity().m_20223_(t); snapshots.add(t);} commands.begin(); invasion.begin(); stages.begin(); report.reset(); rules.begin(units); elapsed=0; phase=RUNNING; result=mode==BattleMode.CONTINUOUS?"Continuous scene. Pause or Reset to stop.":"Battle in progress."; units.forEach(BattleActor::activate); stages.activateCurrent(); changed();
    }
    /**
     * Only operational actors are paused, so downed units keep their state.
     */
    public void pause(){if(phase!=RUNNING)return;phase=PAUSED;actors().forEach(u->{if(u.operational())u.setBattleState(BattleState.PAUSED);});result="Paused. Start to resume, or Reset scene.";changed();}
    public void resetScene() {
        // Snapshots come only from start() or a loaded save, so a scene that has never started
        // cannot be reset.
        if (snapshots.isEmpty() ) { result = "Start a battle to save a scene first."; changed(); return; }
        // previous is captured before generation++, because actors() filters by generation and
        // would otherwise find nothing to discard.
        if (f_58857_ instanceof ServerLevel sl) { var previous=actors(); generation++; phase=SETUP; elapsed=0; previous.forEach(u->u.entity().m_146870_());
            // maps each snapshot's original UUID to its respawned actor, so selections can be relinked
            var restored=new java.util.HashMap<UUID,BattleActor>();
            // The working copy drops UUID and SiloBuilt before the entity is created. The stored
            // snapshot keeps its UUID, which keys restored.
            for (var snapshot:snapshots) { CompoundTag t=snapshot.m_6426_(); t.m_128473_("UUID"); t.m_128473_("SiloBuilt"); Entity entity=EntityType.m_20645_(t, sl, e->e); if(entity instanceof BattleActor u){ if(snapshot.m_128403_("UUID"))restored.put(snapshot.m_128342_("UUID"),u); u.bind(this); u.setBattleState(BattleState.SETUP); if(entity instanceof ArmyManEntity soldier)soldier.face(entity.m_146908_()); sl.m_46745_(entity.m_20183_()); sl.m_7967_(entity);} }
            // Each selection is cleared, then set again only when its old target was also
            // restored.
            for(var a:restored.values()){var old=TacticalOrders.selected(a);if(old!=null){var target=restored.get(old);TacticalOrders.clear(a);if(target!=null)TacticalOrders.select(a,target.entity());}}
            // rosterSize takes the snapshot count, including any snapshot that did not produce a
            // BattleActor.
            commands.reset(restored); stages.reset(restored); report.reset(); invasion.reset(); rules.protectedUnit=null; rosterSize=snapshots.size(); result="Scene restored. Edit the setup or start again."; changed();
        }
    }
    public void tick() {
        // Skips client levels and any phase other than RUNNING. rules.step() can withhold a tick
        // entirely, and only the ticks it allows count toward elapsed and commands.tick(). The
        // remaining checks run on every 20th counted tick.
        if (f_58857_==null||f_58857_.f_46443_||phase!=RUNNING)return; if(!rules.step())return; elapsed++; commands.tick(); if(elapsed%20!=0)return;
        // pause() writes its own message, which is overwritten here to name the cause.
        var all=actors(); if(all.size()<rosterSize){pause();result="A unit unloaded. Load the battlefield, then resume.";changed();return;}
        if(!invasion.loaded()){pause();result="A capture point unloaded. Load the battlefield, then resume.";changed();return;}
        // Stages or rules may finish the battle here. In that case the victory check below is
        // skipped.
        invasion.tick(all,snapshots); stages.tick(); if(stages.stages.isEmpty())rules.tick(actors()); if(phase==FINISHED)return;
        // Tallies operational, victory-counting actors by team ordinal.
        int[] alive=new int[ArmyTeam.values().length]; all.stream().filter(BattleActor::operational).filter(BattleActor::countsForVictory).forEach(u->alive[u.armyTeam().ordinal()]++);
        long teams=java.util.Arrays.stream(alive).filter(n->n>0).count();
        // A non-Continuous battle ends when at most one team remains, or a Timed battle ends when
        // its time runs out. The team with the highest count wins. For example, [5,2,0] means team
        // 0 wins with 5, while [3,3,0] (a tie) or all zeros gives a draw.
        if(mode!=BattleMode.CONTINUOUS&&(teams<=1||mode==BattleMode.TIMED&&elapsed>=duration*20)){ int max=java.util.Arrays.stream(alive).max().orElse(0),winner=-1,ties=0; for(int i=0;i<alive.length;i++)if(alive[i]==max){winner=i;ties++;} result=max==0||ties>1?"Draw. Reset scene to replay.":label(ArmyTeam.values()[winner])+" wins with "+max+" active figures!"; phase=FINISHED; all.forEach(u->{if(u.operational())u.setBattleState(BattleState.PAUSED);});}
        // Broadcasts the state on every 20th counted tick, even when nothing ended.
        changed();
    }
    /**
     * Marks the block entity dirty and notifies the level with the same state as both old and new.
     */
    public void changed(){m_6596_();if(f_58857_!=null)f_58857_.m_7260_(f_58858_,m_58900_(),m_58900_(),3);}

    /**
     * The saved data adds the snapshots to the shared status fields.
     */
    @Override protected void m_183515_(CompoundTag tag){ super.m_183515_(tag); writeStatus(tag); ListTag list=new ListTag(); snapshots.forEach(s->list.add(s.m_6426_())); tag.m_128365_("Snapshots",list); }
    /**
     * Shared by the save (92) and the update tag (95), so clients receive the status but never the
     * snapshots.
     */
    private void writeStatus(CompoundTag t){ if(f_58857_ instanceof ServerLevel sl)t.m_128362_("WorldIdentity",WorldIdentity.get(sl)); commands.write(t);invasion.write(t);rules.write(t);stages.write(t);report.write(t); t.m_128362_("BattleId",battleId); if(owner!=null)t.m_128362_("Owner",owner); t.m_128405_("Generation",generation); t.m_128405_("Phase",phase); t.m_128405_("Radius",radius); t.m_128405_("Elapsed",elapsed); t.m_128405_("Duration",duration); t.m_128405_("Mode",mode.ordinal()); t.m_128405_("Roster",rosterSize); t.m_128359_("Result",result); }
    /**
     * Missing keys fall back to defaults: radius 24, duration 120 and Continuous mode. Stored
     * values are clamped, radius to 8–48 and duration to 30–600, and at most MAX_UNITS snapshots
     * are read. battleId is kept when the key is absent.
     */
    @Override public void m_142466_(CompoundTag t){ super.m_142466_(t); if(t.m_128403_("BattleId"))battleId=t.m_128342_("BattleId"); owner=t.m_128403_("Owner")?t.m_128342_("Owner"):null; commands.load(t);invasion.load(t);rules.load(t);stages.load(t);report.load(t); generation=t.m_128451_("Generation"); phase=t.m_128451_("Phase"); radius=t.m_128441_("Radius")?Math.max(8,Math.min(48,t.m_128451_("Radius"))):24; elapsed=t.m_128451_("Elapsed"); duration=t.m_128441_("Duration")?Math.max(30,Math.min(600,t.m_128451_("Duration"))):120; mode=t.m_128441_("Mode")?byId(BattleMode.values(),t.m_128451_("Mode")):BattleMode.CONTINUOUS; rosterSize=t.m_128451_("Roster"); result=t.m_128461_("Result"); if(t.m_128441_("Snapshots")){snapshots.clear();for(var s:t.m_128437_("Snapshots",Tag.TAG_COMPOUND))if(snapshots.size()<MAX_UNITS)snapshots.add(((CompoundTag)s).m_6426_());} }
    @Override public CompoundTag m_5995_(){CompoundTag t=new CompoundTag();writeStatus(t);return t;}
    /**
     * Builds the packet from this block entity, and m_58483_ returns the same packet.
     */
    public ClientboundBlockEntityDataPacket getUpdatePacket(){return ClientboundBlockEntityDataPacket.m_195640_(this);}
    public Packet m_58483_(){return getUpdatePacket();}
}
