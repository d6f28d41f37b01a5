/*
 * Accepts command-panel actions that a client sends about a battle controller block and carries
 * them out on the server thread. Each packet carries every field and reuses them per action.
 * Before acting, handle checks the sending player and the controller block, then dispatches by
 * action name to stage edits, scenario operations or command-group orders. Most branches then send
 * the player's panel state back through openPanel or open, which add page keys to a tag built by
 * the controller.
 */
package com.zensazo;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.PacketDistributor;

public final class CommandNetwork {
    /**
     * Every action uses this one shape; fields an action doesn't need are still encoded and
     * decoded.
     */
    public record Packet(BlockPos controller, String action, int value, String text, int[] ids, BlockPos point, boolean queue, int target) {}

    public static void register() {
        // The encoder and decoder must handle the fields in the same order, with the same 24 and
        // 64 limits on each side.
        ModNetwork.CHANNEL.messageBuilder(Packet.class, 5, NetworkDirection.PLAY_TO_SERVER)
                .encoder((packet, buffer) -> {
                    buffer.m_130064_(packet.controller);
                    buffer.m_130072_(packet.action, 24);
                    buffer.writeInt(packet.value);
                    buffer.m_130072_(packet.text, 64);
                    buffer.m_130089_(packet.ids);
                    buffer.m_130064_(packet.point);
                    buffer.writeBoolean(packet.queue);
                    buffer.writeInt(packet.target);
                })
                .decoder(buffer -> new Packet(buffer.m_130135_(), buffer.m_130136_(24), buffer.readInt(),
                        buffer.m_130136_(64), buffer.m_130116_(64), buffer.m_130135_(), buffer.readBoolean(),
                        buffer.readInt()))
                .consumerMainThread((packet, context) -> {
                    ServerPlayer player = context.get().getSender();
                    // The packet is marked handled before the sender check, so a packet without a
                    // sending player is dropped quietly.
                    context.get().setPacketHandled(true);
                    if (player != null) handle(player, packet);
                })
                .add();
    }

    public static void handle(ServerPlayer player, Packet packet) {
        // Any failed check ends the action with no reply, including a distance above 64, a
        // controller position the level rejects, a block entity that is not a
        // BattleControllerBlockEntity, or a player who may not edit it.
        if (!player.m_36326_() || player.m_20238_(packet.controller.m_252807_()) > 64
                || !player.m_9236_().m_46805_(packet.controller)
                || !(player.m_9236_().m_7702_(packet.controller) instanceof BattleControllerBlockEntity controller)
                || !controller.canEdit(player)) return;
        String message = "";
        if (packet.action.startsWith("stage_")) {
            // Stage actions go straight through, with the full action name passed on, and they
            // always reopen the stages page.
            controller.stages.edit(packet.action, packet.value, packet.target);
            controller.changed();
            openPanel(player, controller, "stages", packet.value, "");
            return;
        }
        if (packet.action.startsWith("scene_") || packet.action.equals("report")) {
            switch (packet.action) {
                case "scene_save" -> message = ScenarioLibrary.save(player, controller, packet.value, packet.text);
                case "scene_load" -> message = ScenarioLibrary.place(player, controller,
                        ScenarioLibrary.slot(player, packet.value), packet.point, packet.target);
                case "scene_export" -> message = ScenarioLibrary.file(player, packet.value, packet.text, false);
                case "scene_import" -> message = ScenarioLibrary.file(player, packet.value, packet.text, true);
                // A refresh or report that the telemetry poll refuses sends nothing back.
                case "scene_refresh", "report" -> { if (!BattleTelemetry.poll(player)) return; }
                default -> { return; }
            }
            // An empty message keeps the controller's earlier result, so refresh and report do not
            // clear it.
            if (!message.isEmpty()) { controller.result = message; controller.changed(); }
            // Only "report" opens the report page, with the refresh flag set; every other scene
            // action reopens the scenarios list.
            openPanel(player, controller, packet.action.equals("report") ? "report" : "scenarios",
                    packet.value, message, packet.action.equals("report"));
            return;
        }
        switch (packet.action) {
            case "groups", "refresh" -> {
                // On a successful poll the message stays empty and control falls through to the
                // shared reply below.
                if (!BattleTelemetry.poll(player)) return;
            }
            case "create" -> message = controller.commands.create(player, packet.text, packet.ids);
            case "rename" -> { controller.commands.rename(packet.value, packet.text); message = "Group renamed."; }
            case "remove" -> { controller.commands.remove(packet.value); message = "Group removed. Individual orders retained."; }
            case "route" -> {
                CommandGroups.Order order;
                // An order name that matches no enum constant ends the action without a reply.
                try { order = CommandGroups.Order.valueOf(packet.text); } catch (IllegalArgumentException ignored) { return; }
                BlockPos point = packet.point;
                // The target must pass the level's position check and stay within 4096 of the
                // controller by this measure.
                if (!player.m_9236_().m_46805_(point) || point.m_123331_(controller.m_58899_()) > 4096) return;
                int height = player.m_284548_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        point.m_123341_(), point.m_123343_());
                // Only x and z are kept from the sent point; y becomes the heightmap top, so a
                // click at y 10 over ground at y 70 targets y 70.
                point = new BlockPos(point.m_123341_(), height, point.m_123343_());
                message = controller.commands.issue(packet.value, order, point, packet.queue, packet.target);
                controller.result = message;
                controller.changed();
                // Route replies through the map view instead of the command panel.
                BattleTelemetry.openMap(player, controller, true);
                return;
            }
            case "hold" -> message = controller.commands.issue(packet.value, CommandGroups.Order.HOLD, null, false, 0);
            default -> { return; }
        }
        // Only the "refresh" action asks the client to treat the reply as a refresh.
        controller.changed();
        open(player, controller, message, packet.action.equals("refresh"));
    }

    public static void openPanel(ServerPlayer player, BattleControllerBlockEntity controller, String page, int selected, String message) {
        // The shorter form sends the refresh flag as false.
        openPanel(player, controller, page, selected, message, false);
    }

    public static void openPanel(ServerPlayer player, BattleControllerBlockEntity controller, String page,
                                 int selected, String message, boolean refresh) {
        CompoundTag data = controller.m_5995_();
        data.m_128359_("CommandPage", page);
        data.m_128379_("Refresh", refresh);
        data.m_128405_("Selection", selected);
        data.m_128359_("Notice", message);
        // Only the scenarios page adds the player's scenario summaries.
        if (page.equals("scenarios")) data.m_128365_("Scenarios", ScenarioLibrary.summaries(player));
        // The reply goes only to the acting player, addressed by the controller's position.
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new ModNetwork.Open(true, 0, controller.m_58899_(), data));
    }

    public static void open(ServerPlayer player, BattleControllerBlockEntity controller, String message, boolean refresh) {
        CompoundTag data = controller.m_5995_();
        data.m_128379_("CommandPanel", true);
        data.m_128379_("Refresh", refresh);
        data.m_128359_("Notice", message);
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new ModNetwork.Open(true, 0, controller.m_58899_(), data));
    }
}
