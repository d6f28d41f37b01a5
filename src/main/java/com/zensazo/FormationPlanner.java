/*
 * Runs a server-side formation planner: players select setup-phase battle toys, then edit, route,
 * copy, save or paste them through one network message. Access comes either from holding the
 * planner tool or from a battle controller recorded in ACCESS by openFromController. Each incoming
 * Action goes through handle, which checks authority and the selection, changes the toys, records
 * undo history for selection edits, and ends by calling open. open sends the client a snapshot of
 * nearby editable toys, five saved slots and the clipboard. Blueprints hold offsets relative to
 * the selection's centre, and createTemplate rebuilds them rotated around a chosen point.
 */
package com.zensazo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.PacketDistributor;

public final class FormationPlanner {
    /**
     * Remembers which controller opened the planner for each player; the weak keys let an entry go
     * once the player object is no longer referenced elsewhere.
     */
    private static final Map<ServerPlayer, BattleControllerBlockEntity> ACCESS = new WeakHashMap<>();

    /**
     * The controller is stored only when it is on the player's level, the player may edit it, and
     * the squared distance to its centre is at most 64.
     */
    public static void openFromController(ServerPlayer p, BattleControllerBlockEntity c) {
        if (c.m_58904_()==p.m_9236_() && c.canEdit(p) && p.m_20238_(Vec3.m_82512_(c.m_58899_()))<=64.0) {
            ACCESS.put(p,c);
            open(p,"Select setup toys. Reset the battle first if its toys are active.");
        }
    }
    /**
     * Holding the tool is enough on its own; otherwise the remembered controller must still pass
     * the same level, range and edit checks as when it was opened, and must not have been removed
     * since.
     */
    public static boolean authorized(ServerPlayer p) {
        if (holdsTool(p)) return true;
        BattleControllerBlockEntity c = ACCESS.get(p);
        return c != null && !c.m_58901_() && c.m_58904_()==p.m_9236_() && p.m_20238_(Vec3.m_82512_(c.m_58899_())) <= 64.0 && c.canEdit(p);
    }
    /**
     * ids are entity ids of selected toys; value is a choice index, a slot, an angle, or negative
     * to mean "step to the next option"; point is a destination.
     */
    public record Action(String action,int[] ids,int value,BlockPos point,String name) {}
    public static void register() {
        // The decoder caps the action at 24 characters, the id array at 64 entries and the name at
        // 40, matching the encoder; the packet is marked handled before handle runs, and a message
        // with no sender is dropped.
        ModNetwork.CHANNEL.messageBuilder(Action.class,2,NetworkDirection.PLAY_TO_SERVER).encoder((m,b)->{b.m_130072_(m.action,24);b.m_130089_(m.ids);b.writeInt(m.value);b.m_130064_(m.point);b.m_130072_(m.name,40);})
            .decoder(b->new Action(b.m_130136_(24),b.m_130116_(64),b.readInt(),b.m_130135_(),b.m_130136_(40))).consumerMainThread((m,c)->{ServerPlayer p=c.get().getSender();c.get().setPacketHandled(true);if(p!=null)handle(p,m);}).add();
    }
    /**
     * Each missing level is created and attached, so the compound returned here is part of the
     * player's persistent data and writes made through it are kept.
     */
    private static CompoundTag storage(ServerPlayer p) {
        CompoundTag root = p.getPersistentData(); if(!root.m_128441_("PlayerPersisted")) root.m_128365_("PlayerPersisted",new CompoundTag());
        CompoundTag persisted = root.m_128469_("PlayerPersisted"); if(!persisted.m_128441_("ZensaZoPlanner")) persisted.m_128365_("ZensaZoPlanner",new CompoundTag());
        return persisted.m_128469_("ZensaZoPlanner");
    }
    /**
     * Only toys in the SETUP battle state, within 48 blocks of the player, and, if they have a
     * controller, whose controller is also in its SETUP phase can be changed.
     */
    public static boolean editable(ServerPlayer p, BattleActor a) {
        return p.m_36326_() && a.canEdit(p) && a.battleState() == Types.BattleState.SETUP && a.entity().m_20280_(p)<=48*48 &&
            (a.controller() == null || a.controller().phase == BattleControllerBlockEntity.SETUP);
    }
    private static boolean holdsTool(ServerPlayer p){return p.m_21205_().m_150930_(ZensaZo.TOOL.get())||p.m_21206_().m_150930_(ZensaZo.TOOL.get());}
    /**
     * The Rows, Slots, Clipboard and Preview keys written here are what the client screen reads;
     * unauthorized players get nothing.
     */
    public static void open(ServerPlayer p,String status) {
        if(!authorized(p))return; CompoundTag t=new CompoundTag(); t.m_128379_("Planner",true); t.m_128359_("Status",status);
        t.m_128405_("CenterX",p.m_20183_().m_123341_());t.m_128405_("CenterZ",p.m_20183_().m_123343_());t.m_128405_("CenterY",p.m_20183_().m_123342_());t.m_128379_("Creative",p.m_150110_().f_35937_);
        ListTag rows=new ListTag();
        // The search box is the player's bounding box grown by 48, and the filter applies the full
        // editable check, so the client only ever lists toys that handle will accept.
        for(LivingEntity e:p.m_284548_().m_6443_(LivingEntity.class,p.m_20191_().m_82400_(48),e->e instanceof BattleActor a&&editable(p,a))){
            // At most 256 rows are sent.
            if(rows.size()>=256)break;BattleActor a=(BattleActor)e;CompoundTag row=new CompoundTag();row.m_128405_("Id",e.m_19879_());
            row.m_128347_("X",e.m_20185_());row.m_128347_("Y",e.m_20186_());row.m_128347_("Z",e.m_20189_());row.m_128347_("Width",Math.max(e.m_20191_().m_82362_(),e.m_20191_().m_82385_()));
            // An actor that is not an ArmyManEntity is cast to DioramaVehicleEntity for its label.
            row.m_128405_("Color",a.armyTeam().color);row.m_128359_("Label",e instanceof ArmyManEntity u?u.figureStyle().label:((DioramaVehicleEntity)e).kind().label);rows.add(row);
        }
        // Each of the five slots reports its name, toy count and a preview; empty slots come back
        // as an empty name with a count of zero.
        t.m_128365_("Rows",rows);CompoundTag s=storage(p);ListTag slots=new ListTag();for(int i=0;i<5;i++){CompoundTag slot=new CompoundTag();slot.m_128359_("Name",s.m_128469_("Slot"+i).m_128461_("Name"));slot.m_128405_("Count",s.m_128469_("Slot"+i).m_128437_("Toys",Tag.TAG_COMPOUND).size());slot.m_128365_("Preview",preview(s.m_128469_("Slot"+i)));slots.add(slot);}
        t.m_128365_("Slots",slots);t.m_128405_("Clipboard",s.m_128469_("Clipboard").m_128437_("Toys",Tag.TAG_COMPOUND).size());t.m_128365_("Preview",preview(s.m_128469_("Clipboard")));
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(()->p),new ModNetwork.Open(false,-2,p.m_20183_(),t));
    }
    /**
     * Builds at most 64 dots of X/Z offset plus team colour, so the client can draw a small map of
     * a blueprint without its full data.
     */
    private static ListTag preview(CompoundTag blueprint){ListTag list=new ListTag();for(Tag entry:blueprint.m_128437_("Toys",Tag.TAG_COMPOUND)){if(list.size()>=64)break;CompoundTag src=(CompoundTag)entry;CompoundTag row=new CompoundTag();row.m_128347_("X",src.m_128459_("X"));row.m_128347_("Z",src.m_128459_("Z"));row.m_128405_("Color",Types.byId(Types.ArmyTeam.values(),src.m_128451_("ArmyTeam")).color);list.add(row);}return list;}
    private static void handle(ServerPlayer p,Action m) {
        // Rejects players who fail the first check or are no longer authorized, and any message
        // with more than 64 ids, before doing any work.
        if(!p.m_36326_() || !authorized(p) || m.ids.length>64)return;
        // Only these actions read the selection; undo, redo, refresh, load and paste work without
        // ids.
        boolean needsSelection=Set.of("team","order","role","squad","sculpt","rotate","clear","waypoint","copy","save","arrange","group_rotate").contains(m.action);
        List<BattleActor> selected=new ArrayList<>();
        // Duplicate ids are removed first, and one id that no longer names an editable actor
        // cancels the whole action, so a stale client selection never changes only part of a
        // group.
        if(needsSelection) for(int id:Arrays.stream(m.ids).distinct().toArray()){if(!(p.m_9236_().m_6815_(id) instanceof BattleActor a)||!editable(p,a)){open(p,"Selection changed. Refresh and select your setup toys again.");return;}selected.add(a);}
        if(needsSelection&&selected.isEmpty()){open(p,"Select toys on the map or press All before using this action.");return;}
        // The before snapshot is taken ahead of the switch so undo can restore the earlier state;
        // copy and save change no toys and are left out of history.
        List<CompoundTag> before=PlannerHistory.snapshot(selected);boolean remember=needsSelection&&!Set.of("copy","save").contains(m.action);CompoundTag store=storage(p);String status="Updated "+selected.size()+" toys.";
        switch(m.action){
            case "undo","redo"->status=PlannerHistory.of(p).replay(p,m.action.equals("redo"));
            case "arrange","group_rotate"->status=FormationLayout.apply(p,selected,m.point,m.value,m.action.equals("group_rotate"));
            case "refresh"->status="Drag-select toys; Shift adds to selection. Right-click sets destination.";
            // A negative value moves on from the current ordinal by one; otherwise the value is
            // used directly, and Types.byId resolves the index.
            case "team"->selected.forEach(a->a.setArmyTeam(Types.byId(Types.ArmyTeam.values(),m.value<0?a.armyTeam().ordinal()+1:m.value)));
            case "order"->selected.forEach(a->a.setOrder(Types.byId(Types.BattleOrder.values(),m.value<0?a.order().ordinal()+1:m.value)));
            case "role"->selected.forEach(a->{if(a instanceof ArmyManEntity u)u.setRole(Types.byId(Types.UnitRole.values(),m.value<0?u.role().ordinal()+1:m.value));});
            case "squad"->selected.forEach(a->{if(a instanceof ArmyManEntity u)u.setSquad(m.value<0?u.squad()+1:m.value);});
            case "sculpt"->selected.forEach(a->{if(a instanceof ArmyManEntity u)u.setFigureStyle(FigureStyle.fromId(m.value<0?u.figureStyle().ordinal()+1:m.value));});
            // Each press turns toys 15 degrees from their current yaw; soldiers use face, while
            // other actors set yaw directly.
            case "rotate"->selected.forEach(a->{float yaw=a.entity().m_146908_()+15.0F;if(a instanceof ArmyManEntity u)u.face(yaw);else a.entity().m_146922_(yaw);});
            case "clear"->selected.forEach(a->a.route().clear());
            // A toy is skipped silently if its route already has 16 points or the point is more
            // than 48 blocks from its controller, so only some of the selection may get the
            // waypoint.
            case "waypoint"->{if(!near(p,m.point)){open(p,"Destination must be in a loaded chunk within 48 blocks.");return;}for(BattleActor a:selected)if(a.route().size()<16&&(a.controller()==null||a.controller().m_58899_().m_123331_(m.point)<=48*48))a.route().add(m.point);status="Waypoint added; use Advance order for ground and naval units.";}
            case "copy"->{if(selected.isEmpty()){open(p,"Select toys first.");return;}store.m_128365_("Clipboard",capture(selected,m.name));status="Copied "+selected.size()+" toys. Right-click a destination, then Paste.";}
            // floorMod keeps any value in 0..4, so -1 saves to slot index 4, shown to the player
            // as slot 5.
            case "save"->{if(selected.isEmpty()){open(p,"Select toys first.");return;}int slot=Math.floorMod(m.value,5);store.m_128365_("Slot"+slot,capture(selected,m.name));status="Saved blueprint in slot "+(slot+1)+".";}
            case "load"->{store.m_128365_("Clipboard",store.m_128469_("Slot"+Math.floorMod(m.value,5)).m_6426_());status="Blueprint loaded into clipboard. Choose a destination and Paste.";}
            // Needs the creative flag because paste spawns new entities rather than moving
            // existing ones.
            case "paste"->{if(!p.m_150110_().f_35937_){open(p,"Pasting creates new toys and requires Creative mode.");return;}status=paste(p,store.m_128469_("Clipboard"),m.point,m.value);}
            // Unknown actions return without recording history or reopening the screen.
            default->{return;}
        }
        // Runs only after a case finishes normally; any case that returns early skips both the
        // history entry and this final open.
        if(remember)PlannerHistory.of(p).record(before,PlannerHistory.snapshot(selected)); open(p,status);
    }
    /**
     * The destination must be in a loaded chunk, and its squared distance to the player must be at
     * most 48*48.
     */
    private static boolean near(ServerPlayer p,BlockPos point){return p.m_9236_().m_46805_(point)&&p.m_20238_(Vec3.m_82539_(point))<=48*48;}

    /**
     * Produces the blueprint format read by paste, preview and createTemplate: one tag per toy
     * holding orders, offsets, yaw and kind-specific state.
     */
    public static CompoundTag capture(List<BattleActor> selection,String name) {
        // A blank name becomes "Formation"; longer names are cut to 40 characters.
        CompoundTag blueprint=new CompoundTag();blueprint.m_128359_("Name",name.isBlank()?"Formation":name.substring(0,Math.min(name.length(),40)));ListTag toys=new ListTag();
        // Offsets are stored relative to the horizontal centre and lowest point of the selection
        double x=selection.stream().mapToDouble(a->a.entity().m_20185_()).average().orElse(0),z=selection.stream().mapToDouble(a->a.entity().m_20189_()).average().orElse(0),y=selection.stream().mapToDouble(a->a.entity().m_20186_()).min().orElse(0);
        // Only the first 64 toys are kept; PriorityTarget is removed after TacticalOrders.save, so
        // a pasted copy starts with no target.
        for(BattleActor a:selection){if(toys.size()>=64)break;CompoundTag t=new CompoundTag();LivingEntity e=a.entity();TacticalOrders.save(a,t);t.m_128473_("PriorityTarget");
            // Example: toys at x=10 and x=14, with y=64 and y=65, get X offsets -2 and +2 and Y
            // offsets 0 and 1.
            t.m_128347_("X",e.m_20185_()-x);t.m_128347_("Y",e.m_20186_()-y);t.m_128347_("Z",e.m_20189_()-z);t.m_128350_("Yaw",e.m_146908_());t.m_128405_("ArmyTeam",a.armyTeam().ordinal());t.m_128405_("BattleOrder",a.order().ordinal());
            // Kind 0 marks a soldier; vehicles store their kind ordinal plus one, and
            // createTemplate reverses that.
            if(a instanceof ArmyManEntity u){t.m_128405_("Kind",0);t.m_128405_("Sculpt",u.figureStyle().ordinal());t.m_128405_("UnitRole",u.role().ordinal());t.m_128405_("Squad",u.squad());t.m_128379_("Collision",u.collision());}
            else{DioramaVehicleEntity v=(DioramaVehicleEntity)a;t.m_128405_("Kind",v.kind().ordinal()+1);t.m_128405_("PlasticColor",v.color());t.m_128405_("FlightMode",v.flightMode);v.systems.save(t);v.combined.save(t);if(v.missiles.mark!=null){CompoundTag marker=new CompoundTag();marker.m_128347_("X",v.missiles.mark.m_123341_()+.5-x);marker.m_128347_("Y",v.missiles.mark.m_123342_()-y);marker.m_128347_("Z",v.missiles.mark.m_123343_()+.5-z);t.m_128365_("MarkerOffset",marker);t.m_128473_("StrikeMarker");}}
            // Route points are stored from each block's horizontal centre (+.5) relative to the
            // same origin, so they turn with the formation on paste.
            ListTag route=new ListTag();for(BlockPos point:a.route()){CompoundTag r=new CompoundTag();r.m_128347_("X",point.m_123341_()+.5-x);r.m_128347_("Y",point.m_123342_()-y);r.m_128347_("Z",point.m_123343_()+.5-z);route.add(r);}t.m_128365_("Route",route);toys.add(t);}
        blueprint.m_128365_("Toys",toys);return blueprint;
    }
    private static String paste(ServerPlayer p,CompoundTag blueprint,BlockPos origin,int degrees) {
        // Range and emptiness are checked before any entity is built.
        if(!near(p,origin))return "Destination must be loaded and within 48 blocks.";ListTag rows=blueprint.m_128437_("Toys",Tag.TAG_COMPOUND);if(rows.isEmpty())return "Clipboard is empty. Copy toys or load a saved blueprint first.";
        // Count nearby toys plus their carried crews against the local cap
        long nearby=p.m_284548_().m_6443_(LivingEntity.class,p.m_20191_().m_82400_(64),e->e instanceof BattleActor).stream().mapToInt(e->1+(e instanceof DioramaVehicleEntity v?v.systems.cargo.size()+v.combined.bay.size():0)).sum();int incoming=rows.size();for(Tag row:rows)incoming+=((CompoundTag)row).m_128437_("Cargo",Tag.TAG_COMPOUND).size()+((CompoundTag)row).m_128437_("AircraftBay",Tag.TAG_COMPOUND).size();if(nearby+incoming>BattleControllerBlockEntity.MAX_UNITS)return "Too many toys nearby; this paste including crews would exceed 256.";
        // Entities are built here but not yet added to the level, so any failure can discard them
        // all with nothing left behind.
        List<LivingEntity> pending=new ArrayList<>();
        // Rows that do not produce a battle actor are skipped and do not count toward the 64
        // limit.
        for(Tag row:rows){if(pending.size()>=64)return "Blueprint exceeds 64 toys.";CompoundTag t=(CompoundTag)row;LivingEntity e=createTemplate(t,p.m_284548_(),Vec3.m_82539_(origin),degrees,p.m_20148_());if(e==null)continue;
            // Silos must pass SiloStructure.canAssemble; any other toy needs free space for its
            // box; one blocked toy discards every pending entity.
            if(!near(p,e.m_20183_())||(e instanceof DioramaVehicleEntity v&&v.kind().silo()?!SiloStructure.canAssemble(v):!p.m_9236_().m_45756_(e,e.m_20191_()))){pending.forEach(Entity::m_146870_);e.m_146870_();return "Paste blocked by terrain or an entity. Choose a clear destination.";}pending.add(e);}
        // Checks each pair of boxes; with the 64-toy limit that is at most 2016 checks.
        for(int i=0;i<pending.size();i++)for(int j=i+1;j<pending.size();j++)if(pending.get(i).m_20191_().m_82381_(pending.get(j).m_20191_())){pending.forEach(Entity::m_146870_);return "The copied toys overlap. Space the source formation before copying.";}
        // History is recorded with an empty before list and the new toys as after, so undo can act
        // on the pasted toys.
        pending.forEach(p.m_284548_()::m_7967_); PlannerHistory.of(p).record(List.of(),PlannerHistory.snapshot(pending.stream().map(e->(BattleActor)e).toList())); return "Pasted "+pending.size()+" toys. Claim them with a controller when ready.";
    }

    /**
     * Example for 90 degrees: cos=0 and sin=1, so an offset of X=2, Z=0 lands at X=0, Z=2 from the
     * origin; floorMod turns -90 into 270 first.
     */
    public static LivingEntity createTemplate(CompoundTag t, ServerLevel level, Vec3 origin, int degrees, UUID owner) {
        // Kind 0 builds a soldier; any other value n builds the vehicle kind with id n-1.
        int kind=t.m_128451_("Kind"); LivingEntity e=(kind==0?ZensaZo.SOLDIER.get():VehicleKind.fromId(kind-1).type()).m_20615_(level);
        if(!(e instanceof BattleActor a)) return null; double angle=Math.toRadians(Math.floorMod(degrees,360)),cos=Math.cos(angle),sin=Math.sin(angle);
        // Stored offsets are rotated around the paste origin
        e.m_146884_(origin.m_82520_(t.m_128459_("X")*cos-t.m_128459_("Z")*sin,t.m_128459_("Y"),t.m_128459_("Z")*cos+t.m_128459_("X")*sin));a.setArmyTeam(Types.byId(Types.ArmyTeam.values(),t.m_128451_("ArmyTeam")));a.setOrder(Types.byId(Types.BattleOrder.values(),t.m_128451_("BattleOrder")));
        // Soldiers take the pasting player as placer, and their stored yaw is turned by the same
        // angle as their offset.
        if(e instanceof ArmyManEntity u){u.placer=owner;u.setFigureStyle(FigureStyle.fromId(t.m_128451_("Sculpt")));u.setRole(Types.byId(Types.UnitRole.values(),t.m_128451_("UnitRole")));u.setSquad(t.m_128451_("Squad"));u.setCollision(t.m_128471_("Collision"));u.face(t.m_128457_("Yaw")+degrees);}
        else{DioramaVehicleEntity v=(DioramaVehicleEntity)e;v.setOwner(owner);v.systems.load(t);v.combined.load(t);v.missiles.siloBuilt=false;v.setColor(t.m_128451_("PlasticColor"));v.flightMode=t.m_128451_("FlightMode");v.m_146922_(t.m_128457_("Yaw")+degrees);if(t.m_128441_("MarkerOffset")){CompoundTag r=t.m_128469_("MarkerOffset");v.missiles.mark=BlockPos.m_274446_(origin.m_82520_(r.m_128459_("X")*cos-r.m_128459_("Z")*sin,r.m_128459_("Y"),r.m_128459_("Z")*cos+r.m_128459_("X")*sin));}if(v.kind().silo()){v.m_146884_(Vec3.m_82539_(v.m_20183_()));v.m_146922_(0.0F);}}
        // Saved orders are loaded and then cleared, and routes are rebuilt with the same rotation
        // as positions but cut off at 16 points.
        TacticalOrders.load(a,t);TacticalOrders.clear(a);for(Tag point:t.m_128437_("Route",Tag.TAG_COMPOUND)){if(a.route().size()>=16)break;CompoundTag r=(CompoundTag)point;a.route().add(BlockPos.m_274446_(origin.m_82520_(r.m_128459_("X")*cos-r.m_128459_("Z")*sin,r.m_128459_("Y"),r.m_128459_("Z")*cos+r.m_128459_("X")*sin)));}return e;
    }
}
