/*
 * Draws one of two views, chosen by the message's controller flag: a top-down map of units,
 * capture flags and shots around the controller's block position, or a text panel with one unit's
 * status. All shown data comes from the message's compound tag. It is polled by sending a refresh
 * action every 10 ticks, and each reply replaces the message through update. Buttons, clicks and
 * the wheel send actions, target orders or group packets to the server. The current selection,
 * group, order index and zoom stay on the client only.
 */
package com.zensazo.client;

import com.zensazo.CommandGroups;
import com.zensazo.CommandNetwork;
import com.zensazo.ModNetwork;
import com.zensazo.Types;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;

/**
 * Tactical UI for both a single unit and the battle controller.
 * The controller view is a coordinate battle map: click to select, right-click to order, shift to queue.
 */
public final class TacticalScreen extends Screen {
    /**
     * Ids of units picked on the map, kept in click order; this set becomes the member list of a
     * newly created group.
     */
    private final Set<Integer> selection = new LinkedHashSet<>();
    /**
     * Id of the group highlighted on the map; 0 means none, and right-click route orders are sent
     * only while it is above 0.
     */
    private int group;
    /**
     * Index into CommandGroups.Order values; it wraps back to 0 after the last one.
     */
    private int order;
    private String notice = "";
    /**
     * Counts down once per tick; the notice replaces the map's info line only while this is above
     * 0.
     */
    private int noticeTicks;
    private ModNetwork.Open message;
    /**
     * selected is -1 until a unit is clicked, so mapAction sends nothing before then.
     */
    private int left, top, w, h, ticks, selected = -1, mapX, mapY, mapW, mapH;
    /**
     * Half-width of the shown area in blocks; the wheel keeps it between 16 and 128.
     */
    private double extent = 64;

    public TacticalScreen(ModNetwork.Open message) {
        super(Component.m_237113_(message.controller() ? "LIVE BATTLE MAP" : "UNIT STATUS & ORDERS"));
        this.message = message;
        if (message.controller()) {
            extent = 16;
            for (Tag row : message.data().m_128437_("Units", Tag.TAG_COMPOUND)) {
                CompoundTag u = (CompoundTag) row;
                // Fits the view to the farthest unit on either axis plus a 12-block margin; a unit
                // 40 blocks east gives 52, and the result is capped at 128.
                extent = Math.max(extent, Math.max(Math.abs(u.m_128459_("X") - message.pos().m_123341_()), Math.abs(u.m_128459_("Z") - message.pos().m_123343_())) + 12D);
            }
            extent = Math.min(128D, extent);
        }
    }

    public boolean accepts(ModNetwork.Open next) {
        // Controller views match by block position and unit views by entity id; a controller
        // message never matches a unit view.
        return next.controller() == message.controller() && (next.controller() ? next.pos().equals(message.pos()) : next.entityId() == message.entityId());
    }

    /**
     * Replaces the whole message but leaves extent unchanged, so the zoom survives refreshes.
     */
    public void update(ModNetwork.Open next) { message = next; if (next.data().m_128441_("Notice")) { notice = next.data().m_128461_("Notice"); noticeTicks = 60; } }

    private void action(String name) { ModNetwork.CHANNEL.sendToServer(new ModNetwork.Action(message.controller(), message.entityId(), message.pos(), name)); }
    /**
     * Orders only the single last-clicked unit, not the whole selection set.
     */
    private void mapAction(String name, int target) { if (selected >= 0) ModNetwork.CHANNEL.sendToServer(new ModNetwork.TargetOrder(message.pos(), selected, target, name)); }

    private void button(String text, int column, int row, Runnable task) {
        // Two equal columns with an 8-pixel gap; with w 460, bw is 216 and column 1 starts 224
        // pixels right of column 0. Rows count up from h - 72, so row 2 is the bottom row.
        int bw = (w - 28) / 2;
        m_142416_(Button.m_253074_(Component.m_237113_(text), b -> task.run()).m_252987_(left + 10 + column * (bw + 8), top + h - 72 + row * 22, bw, 20).m_253136_());
    }

    @Override protected void m_7856_() {
        // Panel size shrinks to the screen size minus 8 when the screen is smaller.
        w = Math.min(message.controller() ? 700 : 460, f_96543_ - 8);
        h = Math.min(message.controller() ? 450 : 310, f_96544_ - 8);
        left = (f_96543_ - w) / 2;
        top = (f_96544_ - h) / 2;
        mapX = left + 10;
        mapY = top + 40;
        mapW = w - 20;
        // Leaves 145 pixels below the map's top offset for two text lines and three button rows;
        // with h 450 the map is 305 high.
        mapH = h - 145;
        if (message.controller()) {
            // Names the group after the count of existing groups plus one, and sends the current
            // selection ids as members.
            button("Create group", 0, 0, () -> ModNetwork.CHANNEL.sendToServer(new CommandNetwork.Packet(message.pos(), "create", 0, "Group " + (message.data().m_128437_("CommandGroups", Tag.TAG_COMPOUND).size() + 1), selection.stream().mapToInt(Integer::intValue).toArray(), message.pos(), false, 0)));
            // Copies the clicked unit's group into the highlight; if nothing is selected or the id
            // is missing from the list, nothing changes.
            button("Select toy's group", 1, 0, () -> { for (Tag r : message.data().m_128437_("Units", Tag.TAG_COMPOUND)) { CompoundTag u = (CompoundTag) r; if (u.m_128451_("Id") == selected) { group = u.m_128451_("Group"); notice = group == 0 ? "This toy has no named group." : "Selected " + u.m_128461_("GroupName"); noticeTicks = 80; } } });
            // The label is fixed when the button is built, so the shown order text depends on the
            // button being created again.
            button("Order: " + Types.label(CommandGroups.Order.values()[order]), 0, 1, () -> { order = (order + 1) % CommandGroups.Order.values().length; m_232761_(); });
            button("Manage groups", 1, 1, () -> action("command_groups"));
        } else {
            // Optional buttons share slots: bridge and flare deploy both use column 0, row 2, and
            // point defense and automatic flares both use column 1, row 1.
            if (message.data().m_128471_("BridgeLayer")) button("Deploy / pack bridge", 0, 2, () -> action("t_bridge"));
            button("Cycle target priority", 0, 0, () -> action("t_priority"));
            button("Next enemy target", 1, 0, () -> action("t_next"));
            button("Clear target", 0, 1, () -> action("t_clear"));
            if (message.data().m_128471_("Defense")) button("Toggle point defense", 1, 1, () -> action("t_defense"));
            if (message.data().m_128471_("Air")) { button("Toggle automatic flares", 1, 1, () -> action("t_auto")); button("Deploy flares", 0, 2, () -> action("t_flares")); }
        }
        // In the unit view, the server is told to go back only when the unit is Expanded or in
        // State 0; otherwise the screen handles it with no packet.
        button("Back", 1, 2, () -> { if (message.controller() || message.data().m_128471_("Expanded") || message.data().m_128451_("State") == 0) action(message.controller() ? "t_back" : "t_setup"); else m_7379_(); });
    }

    @Override public boolean m_7043_() { return false; }

    /**
     * Sends a refresh request every 10 ticks.
     */
    @Override public void m_86600_() { if (noticeTicks > 0) noticeTicks--; if (++ticks % 10 == 0) action(message.controller() ? "map_refresh" : "t_refresh"); }

    /**
     * Maps world X to screen pixels around the map centre at min(mapW, mapH) / (2 * extent) pixels
     * per block. With a 305-pixel map side and extent 64, that is about 2.38, so a point 10 blocks
     * east lands about 23 pixels right of centre.
     */
    private int x(double value) { return mapX + mapW / 2 + (int) ((value - message.pos().m_123341_()) * Math.min(mapW, mapH) / (extent * 2D)); }
    /**
     * Uses the same scale as x so the map keeps square proportions; world Z grows downward on
     * screen.
     */
    private int z(double value) { return mapY + mapH / 2 + (int) ((value - message.pos().m_123343_()) * Math.min(mapW, mapH) / (extent * 2D)); }
    private void line(GuiGraphics g, int x0, int y0, int x1, int y1, int color) {
        // Steps along the longer axis, one single-pixel fill per step; a zero-length line draws
        // nothing.
        int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
        if (steps == 0) return;
        // At most 1024 steps, so longer lines are drawn as spaced dots.
        steps = Math.min(1024, steps);
        for (int i = 0; i <= steps; i++) { int a = x0 + (x1 - x0) * i / steps, b = y0 + (y1 - y0) * i / steps; g.m_280509_(a, b, a + 1, b + 1, color); }
    }
    private void circle(GuiGraphics g, CompoundTag u, double radius, int color) {
        int px = x(u.m_128459_("X") + radius), py = z(u.m_128459_("Z"));
        // A 64-sided polygon starting at angle 0; the last step, at 2π, closes it back at the
        // start point.
        for (int i = 1; i <= 64; i++) { double a = i * Math.PI / 32D; int nx = x(u.m_128459_("X") + Math.cos(a) * radius), ny = z(u.m_128459_("Z") + Math.sin(a) * radius); line(g, px, py, nx, ny, color); px = nx; py = ny; }
    }
    private void text(GuiGraphics g, String text, int y, int color) { g.m_280056_(f_96547_, f_96547_.m_92834_(text, w - 20), left + 10, y, color, false); }

    @Override public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float delta) {
        m_280273_(g);
        g.m_280509_(left, top, left + w, top + h, 0xF51B2522);
        g.m_280509_(left, top, left + w, top + 3, 0xFFA9C17C);
        text(g, f_96539_.getString(), top + 12, 0xE3EBCF);
        CompoundTag t = message.data();
        if (message.controller()) {
            text(g, "Shift-click: select | Right-click: order | Shift: queue | Wheel: zoom", top + 27, 0xABB99F);
            g.m_280509_(mapX, mapY, mapX + mapW, mapY + mapH, 0xFF101C18);
            g.m_280588_(mapX, mapY, mapX + mapW, mapY + mapH);
            // Grid lines every 16 blocks across ±128 around the controller, which covers the
            // largest possible extent.
            for (int i = -128; i <= 128; i += 16) { line(g, x(message.pos().m_123341_() + i), mapY, x(message.pos().m_123341_() + i), mapY + mapH, 0xFF233A2D); line(g, mapX, z(message.pos().m_123343_() + i), mapX + mapW, z(message.pos().m_123343_() + i), 0xFF233A2D); }
            CompoundTag chosen = null, hover = null;
            for (Tag row : t.m_128469_("Invasion").m_128437_("Points", Tag.TAG_COMPOUND)) {
                CompoundTag flag = (CompoundTag) row;
                BlockPos pos = BlockPos.m_122022_(flag.m_128454_("Pos"));
                int px = x(pos.m_123341_() + 0.5D), py = z(pos.m_123343_() + 0.5D);
                int ownerValue = flag.m_128451_("Owner");
                // Negative owner means no team and gets a pale flag; otherwise the team index is
                // capped at 3, and OR-ing 0xFF000000 makes the colour fully opaque.
                int ownerColor = ownerValue < 0 ? 0xFFE2DFCD : 0xFF000000 | Types.ArmyTeam.values()[Math.min(3, ownerValue)].color;
                line(g, px, py - 6, px, py + 4, 0xFFE2DFCD); g.m_280509_(px + 1, py - 6, px + 7, py - 2, ownerColor);
                // A red slash across the flag marks a contested point.
                if (flag.m_128471_("Contested")) line(g, px - 3, py - 8, px + 8, py + 5, 0xFFFF654F);
            }
            for (Tag row : t.m_128437_("Units", Tag.TAG_COMPOUND)) {
                CompoundTag u = (CompoundTag) row;
                // Range circles are drawn before the unit squares, so the squares stay on top.
                if (u.m_128441_("Radar")) circle(g, u, u.m_128459_("Radar"), 0xFF507D66);
                if (u.m_128441_("DefenseRange")) circle(g, u, u.m_128459_("DefenseRange"), 0xFF4E6682);
                int px = x(u.m_128459_("X")), py = z(u.m_128459_("Z"));
                // A unit is highlighted if it is the last clicked, in the selection set, or in the
                // highlighted group when that group is above 0.
                boolean select = u.m_128451_("Id") == selected || selection.contains(u.m_128451_("Id")) || group > 0 && u.m_128451_("Group") == group;
                // chosen ends as the last highlighted unit in list order; its route is drawn as a
                // polyline from the unit through each waypoint.
                if (select) { chosen = u; int ax = px, ay = py; for (Tag r : u.m_128437_("Route", Tag.TAG_COMPOUND)) { CompoundTag waypoint = (CompoundTag) r; int bx = x(waypoint.m_128459_("X")), by = z(waypoint.m_128459_("Z")); line(g, ax, ay, bx, by, 0xFFDDEAB5); g.m_280509_(bx - 1, by - 1, bx + 2, by + 2, 0xFFDDEAB5); ax = bx; ay = by; } g.m_280509_(px - 4, py - 4, px + 5, py + 5, 0xFFFFE5A1); }
                g.m_280509_(px - 2, py - 2, px + 3, py + 3, 0xFF000000 | u.m_128451_("Color"));
                if (u.m_128451_("State") == Types.BattleState.DESTROYED.ordinal()) line(g, px - 3, py - 3, px + 3, py + 3, 0xFFCC5555);
                // Hover uses a 9x9 pixel box around the marker; the last matching unit wins.
                if (Math.abs(mouseX - px) < 5 && Math.abs(mouseY - py) < 5) hover = u;
            }
            // Draws a line from the chosen unit to the unit whose Id equals its FocusId.
            if (chosen != null && chosen.m_128441_("FocusId")) for (Tag r : t.m_128437_("Units", Tag.TAG_COMPOUND)) { CompoundTag target = (CompoundTag) r; if (target.m_128451_("Id") == chosen.m_128451_("FocusId")) line(g, x(chosen.m_128459_("X")), z(chosen.m_128459_("Z")), x(target.m_128459_("X")), z(target.m_128459_("Z")), 0xFFFF8763); }
            // Each shot gets a trail drawn back along its DX/DZ direction, six times its length,
            // plus a dot at its head. Interceptors are cyan and the rest orange.
            for (Tag r : t.m_128437_("Shots", Tag.TAG_COMPOUND)) { CompoundTag p = (CompoundTag) r; int px = x(p.m_128459_("X")), py = z(p.m_128459_("Z")); int c = p.m_128471_("Interceptor") ? 0xFF7CDDFF : 0xFFFFAD61; line(g, px, py, x(p.m_128459_("X") - p.m_128459_("DX") * 6D), z(p.m_128459_("Z") - p.m_128459_("DZ") * 6D), c); g.m_280509_(px - 1, py - 1, px + 2, py + 2, c); }
            g.m_280618_();
            text(g, "Radar: green circles | Defense: blue | Missiles: orange / cyan", top + h - 101, 0x9BB3A7);
            text(g, noticeTicks > 0 ? notice : (chosen == null ? "Select a unit to view orders." : chosen.m_128461_("Label") + " | " + chosen.m_128461_("Priority") + " | Target: " + chosen.m_128461_("Focus")), top + h - 87, 0xE1DBB8);
            if (hover != null) g.m_280557_(f_96547_, Component.m_237113_(hover.m_128461_("Label") + " #" + hover.m_128451_("Id") + " | HP " + Math.round(hover.m_128457_("Health"))), mouseX, mouseY);
        } else {
            String[] rows = {
                t.m_128461_("Label") + " | " + Types.label(Types.byId(Types.ArmyTeam.values(), t.m_128451_("Team"))),
                "Health: " + Math.round(t.m_128457_("Health")) + " / " + Math.round(t.m_128457_("MaxHealth")) + " | Ammo: " + (t.m_128451_("MaxAmmo") == 0 ? "Not limited" : t.m_128451_("Ammo") + " / " + t.m_128451_("MaxAmmo")),
                "Reload: " + String.format(Locale.ROOT, "%.1f", t.m_128451_("Reload") / 20F) + "s | Launch: " + String.format(Locale.ROOT, "%.1f", t.m_128451_("Countdown") / 20F) + "s",
                "Cargo: " + t.m_128451_("Cargo") + " | Supply: " + t.m_128451_("Stock") + (t.m_128451_("GunAmmo") >= 0 ? " | Gun ammo: " + t.m_128451_("GunAmmo") : ""),
                "Priority: " + t.m_128461_("Priority") + " | " + t.m_128461_("Order"), "Target: " + t.m_128461_("Focus"),
                t.m_128471_("Air") ? "Flares: " + t.m_128451_("Flares") + " / 8 | Auto: " + (t.m_128471_("AutoFlares") ? "ON" : "OFF") + " | Cooldown: " + ((t.m_128451_("FlareCooldown") + 19) / 20) + "s"
                             : t.m_128471_("Defense") ? "Point defense: " + (t.m_128471_("DefenseOn") ? "ON" : "OFF") + " | Intercepted: " + t.m_128451_("Intercepted") : "Incoming missiles: " + t.m_128451_("Incoming"),
                t.m_128461_("Reason"),
            };
            // Row spacing shrinks with panel height but never exceeds 21; h 310 gives (310 - 115)
            // / 8 = 24, so 21 is used.
            int gap = Math.min(21, (h - 115) / 8);
            // Row index 7 is the Reason line and gets the amber colour.
            for (int i = 0; i < rows.length; i++) text(g, rows[i], top + 32 + i * gap, i == 7 ? 0xE8C786 : 0xC7D7BF);
            // Shows the full Reason text as a tooltip when the mouse is over that row's 12-pixel
            // band.
            if (mouseY >= top + 32 + 7 * gap && mouseY < top + 44 + 7 * gap) g.m_280557_(f_96547_, Component.m_237113_(t.m_128461_("Reason")), mouseX, mouseY);
        }
        super.m_88315_(g, mouseX, mouseY, delta);
    }

    @Override public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Any click inside the map is consumed, even when it hits no unit.
        if (message.controller() && mouseX >= mapX && mouseX < mapX + mapW && mouseY >= mapY && mouseY < mapY + mapH) {
            // best starts at 49, the square of 7, so only units within 7 pixels of the cursor
            // count, and the nearest one wins.
            CompoundTag hit = null; double best = 49D;
            for (Tag r : message.data().m_128437_("Units", Tag.TAG_COMPOUND)) { CompoundTag u = (CompoundTag) r; double d = Math.pow(mouseX - x(u.m_128459_("X")), 2) + Math.pow(mouseY - z(u.m_128459_("Z")), 2); if (d < best) { best = d; hit = u; } }
            // While a group is highlighted, a right-click sends a route order even when a unit was
            // hit. The hit unit's id goes along as the target, or 0 when none was hit.
            if (button == 1 && group > 0) {
                double scale = Math.min(mapW, mapH) / (extent * 2D);
                // Inverts x and z: the pixel offset from the map centre divided by the scale,
                // floored, gives the block. Y is the controller's own Y.
                BlockPos point = new BlockPos((int) Math.floor(message.pos().m_123341_() + (mouseX - mapX - mapW / 2) / scale), message.pos().m_123342_(), (int) Math.floor(message.pos().m_123343_() + (mouseY - mapY - mapH / 2) / scale));
                ModNetwork.CHANNEL.sendToServer(new CommandNetwork.Packet(message.pos(), "route", group, CommandGroups.Order.values()[order].name(), new int[0], point, m_96638_(), hit == null ? 0 : hit.m_128451_("Id")));
            } else if (hit != null) {
                // A left-click without the modifier clears the set and adds the unit. With the
                // modifier it toggles: a unit already in the set is removed.
                if (button == 1) mapAction("focus", hit.m_128451_("Id")); else { selected = hit.m_128451_("Id"); group = 0; if (!m_96638_()) selection.clear(); if (!selection.add(selected)) selection.remove(selected); }
            }
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override public boolean m_6050_(double mouseX, double mouseY, double amount) {
        // Scrolling up multiplies extent by 0.85 (zoom in) and scrolling down by 1.18, clamped to
        // 16..128; 64 becomes 54.4 or 75.52.
        if (message.controller()) { extent = Math.max(16, Math.min(128, extent * (amount > 0 ? 0.85D : 1.18D))); return true; }
        return super.m_6050_(mouseX, mouseY, amount);
    }
}
