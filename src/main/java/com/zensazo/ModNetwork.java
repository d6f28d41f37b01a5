/*
 * Carries the mod's screen traffic over one Forge SimpleChannel. The server sends Open packets
 * that hold a controller's or a toy's saved NBT plus screen flags. Clients answer with Action
 * strings for button presses, or with TargetOrder map orders. handle checks reach and edit rights,
 * then hands the press to controller or actor, which change the block entity or toy and mostly
 * resend its screen through page or reopen so the client draws the new state. PAGE remembers, per
 * player, which controller page is shown. Toys outside SETUP get BattleTelemetry screens instead
 * of edit screens.
 */
package com.zensazo;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ModNetwork {
    /**
     * Both sides report protocol version "1" and accept only "1", so a peer with another version
     * string is refused.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation(ZensaZo.ID, "main"), () -> "1", "1"::equals, "1"::equals);
    /**
     * Weak keys let a player who leaves drop out without a remove call; a player with no entry
     * reads as page 0 in page.
     */
    private static final Map<ServerPlayer, Integer> PAGE = new WeakHashMap<>();

    /**
     * controller selects the controller screen, where entityId is sent as 0, or a toy screen; data
     * is the NBT the client screen draws from.
     */
    public record Open(boolean controller, int entityId, BlockPos pos, CompoundTag data) {}
    public record Action(boolean controller, int entityId, BlockPos pos, String action) {}
    public record TargetOrder(BlockPos pos, int source, int target, String action) {}

    public static void register() {
        // Each encoder must write its fields in exactly the order its decoder reads them, and the
        // ids 0, 1 and 3 must stay distinct on this channel.
        CHANNEL.messageBuilder(Open.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> { b.writeBoolean(m.controller); b.writeInt(m.entityId); b.m_130064_(m.pos); b.m_130079_(m.data); })
                .decoder(b -> new Open(b.readBoolean(), b.readInt(), b.m_130135_(), b.m_130260_()))
                .consumerMainThread((m, c) -> { c.get().setPacketHandled(true); com.zensazo.client.ArmyScreens.open(m); }).add();
        // Both sides pass 32 as the string limit, so action names must fit it. The handler marks
        // the packet handled, then calls handle only when the context has a sender.
        CHANNEL.messageBuilder(Action.class, 1, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> { b.writeBoolean(m.controller); b.writeInt(m.entityId); b.m_130064_(m.pos); b.m_130072_(m.action, 32); })
                .decoder(b -> new Action(b.readBoolean(), b.readInt(), b.m_130135_(), b.m_130136_(32)))
                .consumerMainThread((m, c) -> { ServerPlayer p = c.get().getSender(); c.get().setPacketHandled(true); if (p != null) handle(p, m); }).add();
        // The source and target ints reach BattleTelemetry.mapOrder unchanged through target.
        CHANNEL.messageBuilder(TargetOrder.class, 3, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> { b.m_130064_(m.pos); b.writeInt(m.source); b.writeInt(m.target); b.m_130072_(m.action, 32); })
                .decoder(b -> new TargetOrder(b.m_130135_(), b.readInt(), b.readInt(), b.m_130136_(32)))
                .consumerMainThread((m, c) -> { ServerPlayer p = c.get().getSender(); c.get().setPacketHandled(true); if (p != null) target(p, m); }).add();
        FormationPlanner.register();
        CommandNetwork.register();
    }

    /**
     * PacketDistributor.PLAYER delivers the Open only to this one player.
     */
    private static void send(ServerPlayer player, Open open) { CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), open); }

    // a controller opened from the world starts on its first page; its own buttons keep the page shown
    public static void openController(ServerPlayer player, BattleControllerBlockEntity controller) { PAGE.remove(player); page(player, controller); }

    /**
     * Takes the controller's NBT from m_5995_ and adds the remembered Page, 0 when none is stored,
     * so the client reopens on the same page after each button.
     */
    private static void page(ServerPlayer player, BattleControllerBlockEntity controller) {
        CompoundTag data = controller.m_5995_(); data.m_128405_("Page", PAGE.getOrDefault(player, 0));
        send(player, new Open(true, 0, controller.m_58899_(), data));
    }

    public static void openUnit(ServerPlayer player, ArmyManEntity man) {
        // A toy past SETUP gets the telemetry screen. In SETUP its saved NBT is sent with its
        // current yaw stored as Facing.
        if (man.battleState() != Types.BattleState.SETUP) { BattleTelemetry.open(player, man, false); return; }
        CompoundTag data = new CompoundTag(); man.m_7380_(data); data.m_128350_("Facing", man.m_146908_());
        send(player, new Open(false, man.m_19879_(), man.m_20183_(), data));
    }

    /**
     * Missile vehicles get the edit screen in any battle state; other vehicles get it only in
     * SETUP and otherwise see telemetry.
     */
    public static void openVehicle(ServerPlayer player, DioramaVehicleEntity vehicle) { if (vehicle.battleState() != Types.BattleState.SETUP && !vehicle.kind().missileSystems()) BattleTelemetry.open(player, vehicle, false); else send(player, new Open(false, vehicle.m_19879_(), vehicle.m_20183_(), vehicle(vehicle))); }

    /**
     * Puts the flags the client vehicle screen reads on top of the toy's own saved NBT.
     */
    private static CompoundTag vehicle(DioramaVehicleEntity v) {
        CompoundTag data = new CompoundTag(); v.m_7380_(data);
        data.m_128379_("Vehicle", true); data.m_128359_("KindLabel", v.kind().label); data.m_128379_("Jet", v.isAircraft()); data.m_128379_("Stationary", v.kind().stationary());
        data.m_128405_("Capacity", v.kind().capacity()); data.m_128379_("Carrier", v.kind() == VehicleKind.CARRIER); data.m_128379_("Submarine", v.kind() == VehicleKind.SUBMARINE);
        // the missile menu is written last: its StrikeMarker and SelectedLauncher are strings, unlike the saved ones
        if (v.kind().missileSystems()) { data.m_128379_("MissileControls", true); v.missiles.menu(data); }
        return data;
    }

    /**
     * refresh is false for the first open from the invasion button, and true for polls and for i_
     * actions.
     */
    private static void invasion(ServerPlayer player, BattleControllerBlockEntity controller, boolean refresh) {
        CompoundTag data = controller.m_5995_(); data.m_128379_("InvasionScreen", true); data.m_128379_("InvasionRefresh", refresh);
        send(player, new Open(true, 0, controller.m_58899_(), data));
    }

    private static void target(ServerPlayer player, TargetOrder order) {
        // The order is taken only where m_46805_ holds and the block entity there is a
        // BattleControllerBlockEntity; afterwards the map is resent with refresh true.
        if (!player.m_9236_().m_46805_(order.pos) || !(player.m_9236_().m_7702_(order.pos) instanceof BattleControllerBlockEntity controller)) return;
        BattleTelemetry.mapOrder(player, controller, order.source, order.target, order.action);
        BattleTelemetry.openMap(player, controller, true);
    }

    /**
     * Every Action passes through here. The player must pass m_36326_. A controller press also
     * needs m_20238_ of the block's m_252807_ point to be at most 64, m_46805_ to hold, and edit
     * rights. A toy press needs an actor found by entity id, edit rights, and m_20280_ of at most
     * 4096. Any press that fails a check is dropped with no reply.
     */
    public static void handle(ServerPlayer player, Action action) {
        if (!player.m_36326_()) return;
        if (action.controller) {
            if (player.m_20238_(action.pos.m_252807_()) > 64 || !player.m_9236_().m_46805_(action.pos)
                    || !(player.m_9236_().m_7702_(action.pos) instanceof BattleControllerBlockEntity controller) || !controller.canEdit(player)) return;
            controller(player, controller, action.action);
        } else if (player.m_9236_().m_6815_(action.entityId) instanceof BattleActor actor && actor.canEdit(player) && actor.entity().m_20280_(player) <= 4096)
            actor(player, actor, action.action);
    }

    private static void controller(ServerPlayer player, BattleControllerBlockEntity c, String action) {
        // Read before the switch. Radius, mode and duration change only in SETUP, but a refused
        // change still falls through to page, so the screen is redrawn anyway.
        boolean setup = c.phase == BattleControllerBlockEntity.SETUP;
        switch (action) {
            case "claim" -> c.claim();
            case "start" -> c.start();
            case "pause" -> c.pause();
            case "reset" -> c.resetScene();
            case "all_advance" -> c.orderAll(Types.BattleOrder.ADVANCE);
            case "all_hold" -> c.orderAll(Types.BattleOrder.HOLD);
            // Radius steps through 8, 16, … 48 and wraps: 40 becomes 48, and 48 or more goes back
            // to 8.
            case "radius" -> { if (setup) { c.radius = c.radius >= 48 ? 8 : c.radius + 8; c.changed(); } }
            // Types.byId is handed ordinal + 1 even when the mode is the last value.
            case "mode" -> { if (setup) { c.mode = Types.byId(Types.BattleMode.values(), c.mode.ordinal() + 1); c.changed(); } }
            // Duration doubles with a cap of 600, then wraps: 30, 60, 120, 240, 480 (960 clamped
            // to 600), then 30 again.
            case "duration" -> { if (setup) { c.duration = c.duration >= 600 ? 30 : Math.min(600, c.duration * 2); c.changed(); } }
            // Cases that end in return open a different screen themselves, so the controller page
            // is not resent over it.
            case "planner" -> { FormationPlanner.openFromController(player, c); return; }
            case "battle_map" -> { BattleTelemetry.openMap(player, c, false); return; }
            // A refresh reopens only when BattleTelemetry.poll allows it for this player;
            // otherwise nothing is sent.
            case "map_refresh" -> { if (BattleTelemetry.poll(player)) BattleTelemetry.openMap(player, c, true); return; }
            case "invasion" -> { invasion(player, c, false); return; }
            case "i_refresh" -> { if (BattleTelemetry.poll(player)) invasion(player, c, true); return; }
            case "command_groups" -> { CommandNetwork.open(player, c, "", false); return; }
            case "report", "stages", "scenarios" -> { CommandNetwork.openPanel(player, c, action, 0, ""); return; }
            // The page digit is the fifth character: "page2" gives '2' - '0' = 2, so stored pages
            // run from 0 to 3.
            case "page0", "page1", "page2", "page3" -> PAGE.put(player, action.charAt(4) - '0');
            // Changes nothing, but still reaches page and so resends the controller screen.
            case "t_back" -> { }
            default -> {
                // r_ actions mark the controller changed and redraw the page. i_ actions redraw
                // the invasion screen instead. Any other unknown string returns without a reply.
                if (action.startsWith("r_")) { c.rules.action(action, player); c.changed(); }
                else if (action.startsWith("i_")) { c.invasion.action(action); invasion(player, c, true); return; }
                else return;
            }
        }
        // Every case without a return reaches here, so the client sees the changed state on the
        // page held in PAGE.
        page(player, c);
    }

    /**
     * Works in two stages. t_ and m_ presses work in any battle state and return after sending
     * their own screen. Every other press reaches the second switch only while the toy is in
     * SETUP. v and u are null unless the toy is of that type.
     */
    private static void actor(ServerPlayer player, BattleActor a, String action) {
        DioramaVehicleEntity v = a instanceof DioramaVehicleEntity vehicle ? vehicle : null;
        ArmyManEntity u = a instanceof ArmyManEntity man ? man : null;
        switch (action) {
            case "status" -> { BattleTelemetry.open(player, a, false); return; }
            case "t_refresh" -> { if (BattleTelemetry.poll(player)) BattleTelemetry.open(player, a, true); return; }
            case "t_setup" -> { reopen(player, a); return; }
            // Only vehicles answer this. The menu tag is marked MissileRefresh and sent only when
            // poll allows it.
            case "m_refresh" -> {
                if (v == null || !BattleTelemetry.poll(player)) return;
                CompoundTag data = vehicle(v); data.m_128379_("MissileRefresh", true); send(player, new Open(false, v.m_19879_(), v.m_20183_(), data)); return;
            }
            default -> {
                // Any other t_ press becomes a BattleTelemetry command followed by a refreshed
                // telemetry screen. An m_ press on a figure is ignored.
                if (action.startsWith("t_")) { BattleTelemetry.command(a, action); BattleTelemetry.open(player, a, true); return; }
                if (action.startsWith("m_")) { if (v != null) { v.missiles.action(action, player); reopen(player, a); } return; }
            }
        }
        // From here on every edit needs SETUP; outside it the press is dropped with no reply.
        if (a.battleState() != Types.BattleState.SETUP) return;
        switch (action) {
            case "team" -> a.setArmyTeam(Types.byId(Types.ArmyTeam.values(), a.armyTeam().ordinal() + 1));
            case "order" -> a.setOrder(Types.byId(Types.BattleOrder.values(), a.order().ordinal() + 1));
            case "clear" -> a.route().clear();
            case "left", "right" -> {
                // Each press turns the toy 15 degrees. A figure turns through face. A vehicle sets
                // its yaw, then passes m_142242_ to m_20011_. A silo does not turn.
                float turn = action.equals("left") ? -15 : 15;
                if (u != null) u.face(u.m_146908_() + turn);
                else if (!v.kind().silo()) { v.m_146922_(v.m_146908_() + turn); v.m_20011_(v.m_142242_()); }
            }
            // pickup removes the toy, so there is no screen left to reopen.
            case "pickup" -> { pickup(player, a); return; }
            default -> {
                // Actions for figures only or for vehicles only; an action unknown for the toy's
                // type returns before reopen.
                if (u != null) switch (action) {
                    case "squad" -> u.setSquad(u.squad() + 1);
                    case "sculpt" -> u.setFigureStyle(FigureStyle.fromId(u.figureStyle().ordinal() + 1));
                    case "role" -> u.setRole(Types.byId(Types.UnitRole.values(), u.role().ordinal() + 1));
                    case "collision" -> u.setCollision(!u.collision());
                    default -> { return; }
                }
                else switch (action) {
                    // Flight mode cycles 0, 1, 2, 0, since from 2 the step gives (2 + 1) % 3 = 0.
                    case "flight" -> v.flightMode = (v.flightMode + 1) % 3;
                    case "dive" -> v.combined.dive = !v.combined.dive;
                    case "load_squad" -> v.systems.loadSquad();
                    case "deploy_squad" -> v.systems.deploy();
                    case "load_aircraft" -> v.combined.loadAircraft();
                    case "unload_aircraft" -> v.combined.unloadAircraft();
                    default -> { return; }
                }
            }
        }
        // Each SETUP edit that gets here redraws the toy's screen from its new state.
        reopen(player, a);
    }

    private static void reopen(ServerPlayer player, BattleActor a) {
        // Any actor that is not an ArmyManEntity is cast to DioramaVehicleEntity, so a new
        // BattleActor type would need its own branch here.
        if (a instanceof ArmyManEntity man) openUnit(player, man); else openVehicle(player, (DioramaVehicleEntity)a);
    }

    // gives back the item that places the same toy: SoldierItem reads UnitRole and Sculpt, VehicleItem ArmyTeam, PlasticColor and the systems' tags
    private static void pickup(ServerPlayer player, BattleActor a) {
        ItemStack stack;
        if (a instanceof ArmyManEntity man) {
            // The switch expression names the teams with no default, so a new ArmyTeam constant
            // stops this compiling until it is given an item.
            Item item = switch (man.armyTeam()) { case GREEN -> ZensaZo.GREEN.get(); case TAN -> ZensaZo.TAN.get(); case GRAY -> ZensaZo.GRAY.get(); case BLUE -> ZensaZo.BLUE.get(); };
            stack = new ItemStack(item); stack.m_41784_().m_128405_("UnitRole", man.role().ordinal());
            // A negative sculpt id leaves Sculpt out of the tag.
            if (man.sculptId() >= 0) stack.m_41784_().m_128405_("Sculpt", man.sculptId());
        } else {
            DioramaVehicleEntity v = (DioramaVehicleEntity)a; stack = new ItemStack(v.kind().item()); CompoundTag tag = stack.m_41784_();
            tag.m_128405_("ArmyTeam", v.armyTeam().ordinal()); tag.m_128405_("PlasticColor", v.color()); v.systems.save(tag); v.combined.save(tag);
        }
        // The toy is removed before the stack is handed over; when m_36356_ returns false, the
        // stack goes to m_36176_ instead.
        a.entity().m_146870_();
        if (!player.m_36356_(stack)) player.m_36176_(stack, false);
    }
}
