/*
 * Shows the command groups held in the Open message's NBT data and lets the player step through
 * them, rename, hold or remove the selected one, or ask for the battle map. update swaps in a
 * newer message and calls m_232761_, and the name box is refilled from the current row when
 * m_7856_ builds the widgets. The selection index is never clamped; each read wraps it with
 * floorMod over the row count.
 */
package com.zensazo.client;

import com.zensazo.CommandNetwork;
import com.zensazo.ModNetwork;
import com.zensazo.Types;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;

public final class CommandPanelScreen extends Screen {
    private ModNetwork.Open message;
    private int left;
    private int top;
    private int w;
    private int h;
    /**
     * Unbounded index into the rows, e.g. selection -1 with 3 rows reads row 2, so Previous from
     * the first group reaches the last.
     */
    private int selection;
    private EditBox name;

    public CommandPanelScreen(ModNetwork.Open message) {
        super(Component.m_237113_("COMMAND GROUPS")); this.message = message;
    }

    public void update(ModNetwork.Open message) {
        this.message = message; m_232761_();
    }

    private net.minecraft.nbt.ListTag rows() { return message.data().m_128437_("CommandGroups", Tag.TAG_COMPOUND); }

    /**
     * Yields the wrapped row's Id, or 0 when the list is empty, and send passes that along as the
     * group id.
     */
    private int selected() {
        return rows().isEmpty() ? 0 : rows().m_128728_(Math.floorMod(selection, rows().size())).m_128451_("Id");
    }

    /**
     * Each group request carries the screen position twice, the selected id and the name box text,
     * with the other fields fixed at an empty array, false and 0.
     */
    private void send(String action) {
        ModNetwork.CHANNEL.sendToServer(new CommandNetwork.Packet(
                message.pos(), action, selected(), name.m_94155_(), new int[0], message.pos(), false, 0));
    }

    private void button(String label, int x, int y, int width, Runnable action) {
        m_142416_(Button.m_253074_(Component.m_237113_(label), p -> action.run()).m_252987_(x, y, width, 20).m_253136_());
    }

    @Override
    protected void m_7856_() {
        // The panel is at most 370 by 250 and shrinks to leave margins of 10 and 8; a 300-wide
        // window gives w 290 and left 5.
        w = Math.min(370, f_96543_ - 10); h = Math.min(250, f_96544_ - 8);
        left = (f_96543_ - w) / 2; top = (f_96544_ - h) / 2;
        name = new EditBox(f_96547_, left + 10, top + h - 94, w - 20, 20, Component.m_237113_("Group name"));
        name.m_94199_(32);
        name.m_94144_(rows().isEmpty() ? "New group" : rows().m_128728_(Math.floorMod(selection, rows().size())).m_128461_("Name"));
        m_142416_(name);
        // Both columns are (w - 28) / 2 wide with an 8-pixel gap, and Previous and Next only move
        // the index before rebuilding.
        button("Previous", left + 10, top + h - 120, (w - 28) / 2, () -> { --selection; m_232761_(); });
        button("Next", left + 18 + (w - 28) / 2, top + h - 120, (w - 28) / 2, () -> { ++selection; m_232761_(); });
        button("Rename", left + 10, top + h - 70, (w - 28) / 2, () -> send("rename"));
        button("Hold group", left + 18 + (w - 28) / 2, top + h - 70, (w - 28) / 2, () -> send("hold"));
        button("Remove group", left + 10, top + h - 46, (w - 28) / 2, () -> send("remove"));
        // Uses a separate Action message instead of a group packet, so it works with no group
        // selected.
        button("Battle map", left + 18 + (w - 28) / 2, top + h - 46, (w - 28) / 2,
                () -> ModNetwork.CHANNEL.sendToServer(new ModNetwork.Action(true, 0, message.pos(), "battle_map")));
    }

    @Override
    public boolean m_7043_() { return false; }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        graphics.m_280509_(left, top, left + w, top + h, 0xF51B2522);
        graphics.m_280614_(f_96547_, f_96539_, left + 10, top + 12, 0xE3EBCF, false);
        graphics.m_280554_(f_96547_, Component.m_237113_("Shift-click toys on the battle map, then Create group. Groups contain one army's mobile units."),
                left + 10, top + 30, w - 20, 0xBDCDB4);
        // The summary line (name, member count, order label from the stored Order id) is skipped
        // when there are no groups.
        if (!rows().isEmpty()) {
            var row = rows().m_128728_(Math.floorMod(selection, rows().size()));
            graphics.m_280056_(f_96547_, f_96547_.m_92834_(row.m_128461_("Name") + " | "
                    + row.m_128437_("Members", Tag.TAG_STRING).size() + " toys | " + Types.label(Types.byId(
                            com.zensazo.CommandGroups.Order.values(), row.m_128451_("Order"))), w - 20),
                    left + 10, top + 74, 0xE3EBCF, false);
        }
        // Notice text from the server data is cut to the panel width.
        graphics.m_280056_(f_96547_, f_96547_.m_92834_(message.data().m_128461_("Notice"), w - 20), left + 10,
                top + h - 18, 0xE8C786, false);
        // Called last so the added widgets draw over the panel fill.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
}
