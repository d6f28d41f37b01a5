/*
 * Shows the battle controller panel built from the snapshot in a ModNetwork.Open message: a row of
 * four tabs, a two-column button grid for the current page, and a footer. Most buttons send a
 * ModNetwork.Action to the server carrying an action string and the controller position. Done
 * closes the screen, and the two Options buttons open client screens instead. Button labels are
 * fixed from the message data when widgets are built, while the status lines drawn each frame read
 * the live block entity tag when the client world has one.
 */
package com.zensazo.client;

import com.zensazo.BattleControllerBlockEntity;
import com.zensazo.BattlePresets;
import com.zensazo.FinalBattle;
import com.zensazo.ModNetwork;
import com.zensazo.Types;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

public final class ControllerScreen extends Screen {
    /**
     * Snapshot received on opening; pos() addresses every action and data() supplies the labels
     * and the starting page.
     */
    private final ModNetwork.Open message;
    /**
     * Panel geometry, computed when widgets are built and reused by drawing and by the tooltip hit
     * test.
     */
    private int left;
    private int top;
    private int w;
    private int h;
    /**
     * Nothing in this class changes it after construction; the tab buttons only send a request to
     * the server.
     */
    private int page;

    public ControllerScreen(ModNetwork.Open m) {
        super(Component.m_237113_("BATTLE CONTROLLER"));
        this.message = m;
        this.page = m.data().m_128451_("Page");
    }

    private void action(String name) {
        // Every action from this screen sends true and 0 as the first two arguments, with the
        // controller position and the action name.
        ModNetwork.CHANNEL.sendToServer(new ModNetwork.Action(true, 0, message.pos(), name));
    }

    private void button(String text, String action, int col, int row) {
        // With w = 380, bw is 176, so column 1 starts 184 pixels right of column 0. Row pitch is
        // (h - 106) / 5 clamped to 21..23: h = 254 gives 29, capped to 23, while h = 200 gives 18,
        // raised to 21.
        int bw = (w - 28) / 2;
        m_142416_(Button.m_253074_(Component.m_237113_(text), b -> action(action))
                .m_252987_(left + 10 + col * (bw + 8), top + 78 + row * Math.min(23, Math.max(21, (h - 106) / 5)),
                        bw, 20).m_253136_());
    }

    @Override
    protected void m_7856_() {
        // Leaves at least 5 pixels per side horizontally and 4 vertically on small windows, up to
        // a 380 by 254 panel.
        w = Math.min(380, f_96543_ - 10);
        h = Math.min(254, f_96544_ - 8);
        left = (f_96543_ - w) / 2;
        top = (f_96544_ - h) / 2;
        CompoundTag data = message.data();
        CompoundTag rules = data.m_128469_("FinalRules");
        // Four equal tabs across w - 20; with w = 380 each slot is 90 wide and drawn 88 wide,
        // leaving a 2-pixel gap.
        int tab = (w - 20) / 4;
        for (int i = 0; i < 4; i++) {
            // The lambda cannot capture the changing loop variable, so each tab keeps its own copy
            // of the index.
            final int target = i;
            m_142416_(Button.m_253074_(Component.m_237113_(
                            new String[] { "Setup", "Orders", "Missions", "Options" }[i]), b -> action("page" + target))
                    .m_252987_(left + 10 + i * tab, top + 58, tab - 2, 19).m_253136_());
        }
        // A page outside 0..3 takes the empty default and shows only the tabs and the footer.
        switch (page) {
            case 0 -> {
                button("Claim nearby", "claim", 0, 0);
                button("Radius: " + data.m_128451_("Radius"), "radius", 1, 0);
                button("START / RESUME", "start", 0, 1);
                button("PAUSE", "pause", 1, 1);
                button("RESET SCENE", "reset", 0, 2);
                button("Formation Planner", "planner", 1, 2);
                button("Mode: " + Types.label(Types.byId(Types.BattleMode.values(), data.m_128451_("Mode"))),
                        "mode", 0, 3);
                button("Time: " + data.m_128451_("Duration") + "s", "duration", 1, 3);
            }
            case 1 -> {
                button("ALL ADVANCE", "all_advance", 0, 0);
                button("ALL HOLD POSITION", "all_hold", 1, 0);
                button("Live orders / map", "battle_map", 0, 1);
                button("Reinforcements", "invasion", 1, 1);
                button("Command groups", "command_groups", 0, 2);
                button("PAUSE", "pause", 1, 2);
                button("Live battle report", "report", 0, 3);
            }
            case 2 -> {
                button("Goal: " + Types.label(Types.byId(FinalBattle.Mission.values(), rules.m_128451_("Mission"))),
                        "r_mission", 0, 0);
                button("Capture score: " + rules.m_128451_("Goal"), "r_goal", 1, 0);
                // Preset is stored zero-based and shown one-based, so a stored 0 displays as
                // Preset: 1.
                button("Preset: " + (rules.m_128451_("Preset") + 1), "r_preset", 0, 1);
                button("Rotate: " + rules.m_128451_("Rotation") + " deg", "r_rotation", 1, 1);
                button("Place preset", "r_build", 0, 2);
                button("Waves / flags", "invasion", 1, 2);
                button("Components: " + (rules.m_128471_("Components") ? "On" : "Off"), "r_components", 0, 3);
                button("Mission stages", "stages", 1, 3);
            }
            case 3 -> {
                // floorMod keeps any stored Damage inside the three labels: 0 gives 0.5x, 4 gives
                // 1x and -1 gives 2x.
                button("Damage: " + new String[] { "0.5x", "1x", "2x" }[Math.floorMod(rules.m_128451_("Damage"), 3)],
                        "r_damage", 0, 0);
                button("Speed: " + (rules.m_128471_("Slow") ? "0.5x" : "1x"), "r_slow", 1, 0);
                // These two full-width buttons open client screens with this screen as parent and
                // send nothing to the server.
                m_142416_(Button.m_253074_(Component.m_237113_("Camera / effects"),
                        b -> f_96541_.m_91152_(new CinemaScreen(this)))
                        .m_252987_(left + 10, top + 106, w - 20, 20).m_253136_());
                m_142416_(Button.m_253074_(Component.m_237113_("Illustrated field guide"),
                        b -> f_96541_.m_91152_(new FieldGuideScreen(this)))
                        .m_252987_(left + 10, top + 129, w - 20, 20).m_253136_());
            }
            default -> {
            }
        }
        // Footer splits w - 28 into three; with w = 380 each button is 117 wide with 4-pixel gaps,
        // 24 pixels above the panel bottom.
        int bw = (w - 28) / 3;
        String[] text = { "Battle map", "Scenarios", "Done" };
        String[] actions = { "battle_map", "scenarios", "" };
        for (int i = 0; i < 3; i++) {
            String act = actions[i];
            m_142416_(Button.m_253074_(Component.m_237113_(text[i]), b -> {
                        // Done has an empty action entry, so it closes the screen instead of
                        // messaging the server.
                        if (act.isEmpty()) m_7379_();
                        else action(act);
                    })
                    .m_252987_(left + 10 + i * (bw + 4), top + h - 24, bw, 19).m_253136_());
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        // Panel fill first, then a 3-pixel accent strip along its top edge.
        graphics.m_280509_(left, top, left + w, top + h, 0xF51B2522);
        graphics.m_280509_(left, top, left + w, top + 3, 0xFFA9C17C);
        graphics.m_280056_(f_96547_, "ARMY MEN 1.1 / " + f_96539_.getString(),
                left + 10, top + 12, 0xE3EBCF, false);
        CompoundTag data = message.data();
        // When the client world has this controller's block entity, its current tag replaces the
        // snapshot, so phase, roster, time and result update while the screen stays open.
        if (f_96541_.f_91073_ != null
                && f_96541_.f_91073_.m_7702_(message.pos()) instanceof BattleControllerBlockEntity controller) {
            data = controller.m_5995_();
        }
        // floorMod maps any Phase onto the four names, so 5 shows COMBAT. Integer division by 20
        // turns an Elapsed of 610 into 30s.
        graphics.m_280056_(f_96547_, new String[]{"SETUP", "COMBAT", "PAUSED", "FINISHED"}
                [Math.floorMod(data.m_128451_("Phase"), 4)]
                + " | " + data.m_128451_("Roster") + " toys | " + data.m_128451_("Elapsed") / 20 + "s",
                left + 10, top + 28, 0xA9C17C, false);
        // Result is cut to w - 20 pixels so it fits on one line; the hover check below shows the
        // full text.
        graphics.m_280056_(f_96547_, f_96547_.m_92834_(data.m_128461_("Result"), w - 20),
                left + 10, top + 43, 0xCFD3CE, false);
        // Help text is drawn only when h exceeds 235, which needs a window at least 244 tall,
        // since h is the height minus 8, capped at 254.
        if (page == 2 && h > 235) {
            CompoundTag rules = data.m_128469_("FinalRules");
            String text = Types.label(Types.byId(BattlePresets.Preset.values(), rules.m_128451_("Preset")))
                    + ". Presets require Creative, empty Setup and suitable terrain.";
            graphics.m_280554_(f_96547_, Component.m_237113_(text), left + 10, top + 180, w - 20, 0xBDCDB4);
        } else if (page == 1 && h > 235) {
            graphics.m_280554_(f_96547_, Component.m_237113_(
                    "Select a toy on the map for target orders. Use the Command Tool on a toy for live diagnostics."),
                    left + 10, top + 181, w - 20, 0xBDCDB4);
        }
        // Widgets are drawn over the panel, and the tooltip is drawn last so it covers them.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // The band from top + 39 to top + 55 covers the clipped Result line at top + 43.
        if (mouseY >= top + 39 && mouseY < top + 55) {
            graphics.m_280557_(f_96547_, Component.m_237113_(data.m_128461_("Result")), mouseX, mouseY);
        }
    }
}
