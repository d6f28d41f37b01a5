/*
 * One screen serves three command pages chosen by the CommandPage string of the open message: a
 * scenario library, a mission stage editor, and a live battle report for any other value. Edit
 * buttons send a CommandNetwork.Packet carrying the controller position, an action name, the
 * selected index, the name draft, the load position and the rotation. Replies come back through
 * accepts and update, which swap in the new message and rebuild the widgets. Index, offsets,
 * rotation and draft live in fields, not widgets, so they survive each rebuild; the draft is
 * copied out of the edit box before every rebuild or send.
 */
package com.zensazo.client;

import com.zensazo.CommandNetwork;
import com.zensazo.MissionStages;
import com.zensazo.ModNetwork;
import com.zensazo.Types;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;

public final class ScenarioScreen extends Screen {
   private ModNetwork.Open message;
   /**
    * dx, dy, dz and rotation describe where and how a scenario is loaded relative to the
    * controller. ticks drives the report polling.
    */
   private int left, top, w, h, index, rotation, dx, dz, dy, ticks;
   private EditBox name;
   /**
    * Keeps the typed name across rebuilds, because the EditBox is created anew each time.
    */
   private String draft = "My scenario";

   public ScenarioScreen(ModNetwork.Open message) {
      super(Component.m_237113_(message.data().m_128461_("CommandPage").equals("scenarios") ? "SCENARIO LIBRARY" : message.data().m_128461_("CommandPage").equals("stages") ? "MISSION STAGES" : "LIVE BATTLE REPORT"));
      // The starting selection comes from the message's Selection value.
      this.message = message; index = message.data().m_128451_("Selection");
   }
   private String page() { return message.data().m_128461_("CommandPage"); }
   /**
    * Matches only a message for the same controller position and the same page, so a reply meant
    * for another controller or page is not taken.
    */
   public boolean accepts(ModNetwork.Open o) { return o.pos().equals(message.pos()) && o.data().m_128461_("CommandPage").equals(page()); }
   /**
    * The report page skips the rebuild because its buttons never change and render reads the
    * message directly. The other pages embed the current values in their button labels, so they
    * must be rebuilt.
    */
   public void update(ModNetwork.Open next) { if (name != null) draft = name.m_94155_(); message = next; if (!page().equals("report")) m_232761_(); }
   private void refreshWidgets() { if (name != null) draft = name.m_94155_(); m_232761_(); }
   private void send(String action) {
      if (name != null) draft = name.m_94155_();
      // The load position is the controller position shifted by (dx, dy, dz). An empty int array
      // is always sent.
      ModNetwork.CHANNEL.sendToServer(new CommandNetwork.Packet(message.pos(), action, index, draft, new int[0], message.pos().m_7918_(dx, dy, dz), false, rotation));
   }
   private void button(String text, int col, int row, int count, Runnable action) {
      // Lays out two columns, each (w - 26) / 2 wide with a 10-pixel gap, and counts rows up from
      // the bottom edge. With w = 460, bw is 217 and the second column starts at left + 235; row 0
      // of 6 sits 126 pixels above top + h - 8.
      int bw = (w - 26) / 2;
      m_142416_(Button.m_253074_(Component.m_237113_(text), b -> action.run()).m_252987_(left + 8 + col * (bw + 10), top + h - 8 - (count - row) * 21, bw, 19).m_253136_());
   }
   private void back() { ModNetwork.CHANNEL.sendToServer(new ModNetwork.Action(true, 0, message.pos(), "t_back")); }
   @Override protected void m_7856_() {
      // The panel is capped at 460 by 330 and centred, leaving at least 4 pixels of margin in
      // small windows.
      w = Math.min(460, f_96543_ - 8); h = Math.min(330, f_96544_ - 8); left = (f_96543_ - w) / 2; top = (f_96544_ - h) / 2;
      if (page().equals("scenarios")) {
         name = new EditBox(f_96547_, left + 8, top + 27, w - 116, 19, Component.m_237113_("Scenario / file name")); name.m_94199_(40);
         name.m_94144_(draft);
         m_142416_(name);
         // There are ten slots, 0 to 9, and floorMod wraps slot 0 back to 9.
         button("Previous slot", 0, 0, 6, () -> { index = Math.floorMod(index - 1, 10); refreshWidgets(); });
         button("Next slot", 1, 0, 6, () -> { index = (index + 1) % 10; refreshWidgets(); });
         button("Save scene", 0, 1, 6, () -> send("scene_save"));
         button("Load at offset", 1, 1, 6, () -> send("scene_load"));
         // X and Z step by 8 from -32 up to 32, then wrap back to -32. Y below steps by 1 through
         // -16 to 16 in the same way.
         button("X offset: " + dx, 0, 2, 6, () -> { dx = dx >= 32 ? -32 : dx + 8; refreshWidgets(); });
         button("Z offset: " + dz, 1, 2, 6, () -> { dz = dz >= 32 ? -32 : dz + 8; refreshWidgets(); });
         button("Y offset: " + dy, 0, 3, 6, () -> { dy = dy >= 16 ? -16 : dy + 1; refreshWidgets(); });
         // Rotation cycles through 0, 90, 180 and 270.
         button("Rotate: " + rotation, 1, 3, 6, () -> { rotation = (rotation + 90) % 360; refreshWidgets(); });
         button("Export new file", 0, 4, 6, () -> send("scene_export"));
         button("Import file to slot", 1, 4, 6, () -> send("scene_import"));
         button("Refresh", 0, 5, 6, () -> send("scene_refresh"));
         button("Back", 1, 5, 6, this::back);
      } else if (page().equals("stages")) {
         ListTag rows = message.data().m_128437_("MissionStages", Tag.TAG_COMPOUND);
         // Clamps the selection into the list; an empty list gives 0.
         index = Math.max(0, Math.min(index, Math.max(0, rows.size() - 1)));
         // An empty list falls back to a blank tag, so every field reads as 0 and the labels show
         // the first ids.
         CompoundTag s = rows.isEmpty() ? new CompoundTag() : rows.m_128728_(index);
         button("Previous", 0, 0, 6, () -> { index = Math.max(0, index - 1); m_232761_(); });
         button("Next", 1, 0, 6, () -> { index = Math.min(Math.max(0, rows.size() - 1), index + 1); m_232761_(); });
         button("Add stage", 0, 1, 6, () -> send("stage_add"));
         button("Remove stage", 1, 1, 6, () -> send("stage_remove"));
         button("Type: " + Types.label(Types.byId(MissionStages.Kind.values(), s.m_128451_("Kind"))), 0, 2, 6, () -> send("stage_kind"));
         button("Army: " + Types.label(Types.byId(Types.ArmyTeam.values(), s.m_128451_("Team"))), 1, 2, 6, () -> send("stage_team"));
         button("Cycle target / flag", 0, 3, 6, () -> send("stage_target"));
         button("Time: " + s.m_128451_("Seconds") + "s", 1, 3, 6, () -> send("stage_seconds"));
         button("Wave: " + Types.label(Types.byId(MissionStages.Trigger.values(), s.m_128451_("Trigger"))), 0, 4, 6, () -> send("stage_trigger"));
         button("Wave threshold: " + s.m_128451_("Threshold"), 1, 4, 6, () -> send("stage_threshold"));
         // The local selection moves one earlier along with the stage, stopping at 0.
         button("Move stage earlier", 0, 5, 6, () -> { send("stage_up"); index = Math.max(0, index - 1); });
         button("Back", 1, 5, 6, this::back);
      } else {
         // A count of 1 places this single row at the bottom of the panel.
         button("Refresh report", 0, 0, 1, () -> send("report"));
         button("Back", 1, 0, 1, this::back);
      }
   }
   @Override public boolean m_7043_() { return false; }
   // The live report asks the server for fresh data once a second.
   @Override public void m_86600_() { if (page().equals("report") && ++ticks % 20 == 0) send("report"); }
   private void text(GuiGraphics g, String value, int y, int color) { g.m_280056_(f_96547_, f_96547_.m_92834_(value, w - 16), left + 8, top + y, color, false); }
   @Override public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
      m_280273_(g);
      g.m_280509_(left, top, left + w, top + h, 0xF51B2522);
      text(g, f_96539_.getString(), 10, 0xE3EBCF);
      if (page().equals("scenarios")) {
         ListTag rows = message.data().m_128437_("Scenarios", Tag.TAG_COMPOUND);
         // An index past the end of the list shows as an empty slot with 0 toys.
         CompoundTag s = rows.size() > index ? rows.m_128728_(index) : new CompoundTag();
         text(g, "Slot " + (index + 1) + ": " + (s.m_128461_("Name").isEmpty() ? "Empty" : s.m_128461_("Name")) + " | " + s.m_128451_("Count") + " toys", h - 144, 0xBDCDB4);
         int x = left + w - 100;
         int y = top + 25;
         int size = Math.max(22, Math.min(96, h - 172));
         g.m_280509_(x, y, x + 92, y + size, 0xFF101C18);
         // Top-down preview: fit every piece (shifted by the load offset) into the box, then plot it rotated.
         double extent = 8;
         for (Tag row : s.m_128437_("Preview", Tag.TAG_COMPOUND)) {
            CompoundTag piece = (CompoundTag) row;
            // The extent starts at 8 and grows to the farthest |X| or |Z| plus the offset size
            // plus a 4-block margin; for example, X = 20 with dx = 8 gives 32.
            extent = Math.max(extent, Math.max(Math.abs(piece.m_128459_("X")) + Math.abs(dx), Math.abs(piece.m_128459_("Z")) + Math.abs(dz)) + 4);
         }
         // Maps the range of plus or minus extent onto at most 88 pixels; with size 96 and extent
         // 32, that is 88 / 64 = 1.375 pixels per block.
         double scale = Math.min(88, size - 4) / (extent * 2);
         // This small mark at the box centre stands for the controller itself.
         g.m_280509_(x + 45, y + size / 2 - 2, x + 47, y + size / 2 + 3, 0xFFE8C786);
         double angle = Math.toRadians(rotation);
         for (Tag row : s.m_128437_("Preview", Tag.TAG_COMPOUND)) {
            CompoundTag piece = (CompoundTag) row;
            double ax = piece.m_128459_("X"), az = piece.m_128459_("Z");
            // Each piece is rotated about the controller and then shifted by the unrotated offset.
            // At 90 degrees, a piece at X = 4, Z = 0 lands at screen offset (dx, 4 + dz) times
            // scale.
            int px = x + 46 + (int) ((ax * Math.cos(angle) - az * Math.sin(angle) + dx) * scale);
            int py = y + size / 2 + (int) ((az * Math.cos(angle) + ax * Math.sin(angle) + dz) * scale);
            // Points falling outside the box are dropped, and the alpha bits are forced so the
            // team colour is opaque.
            if (px >= x && px < x + 92 && py >= y && py < y + size) g.m_280509_(px - 1, py - 1, px + 2, py + 2, 0xFF000000 | Types.byId(Types.ArmyTeam.values(), piece.m_128451_("ArmyTeam")).color);
         }
         // The extra lines are shown only when the panel is taller than 260 pixels.
         if (h > 260) {
            text(g, "Preview relative to this controller. Terrain is checked on load.", 88, 0xBDCDB4);
            text(g, s.m_128451_("Flags") + " flags | " + s.m_128451_("Stages") + " mission stages", 102, 0xBDCDB4);
            g.m_280554_(f_96547_, Component.m_237113_(message.data().m_128461_("Notice")), left + 8, top + 119, w - 16, 0xE8C786);
         }
      } else if (page().equals("stages")) {
         ListTag rows = message.data().m_128437_("MissionStages", Tag.TAG_COMPOUND);
         // The index is clamped again here, because the list may have shrunk since the last
         // rebuild.
         CompoundTag s = rows.isEmpty() ? new CompoundTag() : rows.m_128728_(Math.min(index, rows.size() - 1));
         // The active stage is shown 1-based and capped at the stage count.
         text(g, "Stage " + (rows.isEmpty() ? 0 : index + 1) + " / " + rows.size() + " | Active: " + Math.min(rows.size(), message.data().m_128451_("StageIndex") + 1), 29, 0xBDCDB4);
         // Kind 0 shows its flag number 1-based; other kinds show the target label or a prompt
         // when it is empty.
         text(g, s.m_128451_("Kind") == 0 ? "Capture flag " + (s.m_128451_("Flag") + 1) : s.m_128461_("TargetLabel").isEmpty() ? "Choose a target for transport or destroy." : s.m_128461_("TargetLabel"), 43, 0xE8C786);
         if (h > 240) g.m_280554_(f_96547_, Component.m_237113_("Edit in Setup. Transport completes after unloading at its final waypoint. Waves use the saved army roster and the normal unit limits."), left + 8, top + 65, w - 16, 0xBDCDB4);
      } else {
         CompoundTag battle = message.data().m_128469_("BattleReport");
         // Each array may hold fewer than four entries; missing entries print as 0.
         int[] losses = battle.m_128465_("Losses"), shots = battle.m_128465_("Shots"), goals = battle.m_128465_("Objectives");
         text(g, "ARMY          LOSSES    SHOTS    FLAGS", 30, 0xE3EBCF);
         for (int i = 0; i < 4; i++) text(g, String.format(Locale.ROOT, "%-12s  %-8d  %-7d  %d", Types.label(Types.ArmyTeam.values()[i]), i < losses.length ? losses[i] : 0, i < shots.length ? shots[i] : 0, i < goals.length ? goals[i] : 0), 47 + i * 16, 0xFF000000 | Types.ArmyTeam.values()[i].color);
         ListTag events = battle.m_128437_("Events", Tag.TAG_STRING);
         // Shows only the newest events that fit; at h = 330 that is 185 / 12 = 15 lines, with the
         // newest at the bottom.
         int count = Math.max(0, (h - 145) / 12);
         for (int i = Math.max(0, events.size() - count); i < events.size(); i++) text(g, events.m_128778_(i), 118 + (i - Math.max(0, events.size() - count)) * 12, 0xBDCDB4);
      }
      super.m_88315_(g, mouseX, mouseY, partial);
      // The notice appears as a tooltip only while the mouse is over the top 22 pixels of the
      // panel and the notice is not blank.
      if (mouseY >= top && mouseY < top + 22 && !message.data().m_128461_("Notice").isBlank()) g.m_280557_(f_96547_, Component.m_237113_(message.data().m_128461_("Notice")), mouseX, mouseY);
   }
}
