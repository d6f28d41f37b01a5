/*
 * Shows a battle controller's wave settings, wave counters, team scores and capture flags from the
 * data carried by a ModNetwork.Open message, and sends named actions tagged with that message's
 * block position to the server. update swaps in a newer message, and accepts matches one by its
 * position. Each m_86600_ call refreshes button labels, and every tenth call also sends i_refresh.
 * The setting and claim buttons get a true f_93623_ only when the data's Phase equals
 * BattleControllerBlockEntity.SETUP, and the flag list is paged to fit the panel height.
 */
package com.zensazo.client;

import com.zensazo.BattleControllerBlockEntity;
import com.zensazo.ModNetwork;
import com.zensazo.Types;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;

public final class InvasionScreen extends Screen {
    /**
     * Replaced by update, so every read goes through this field instead of a stored copy.
     */
    private ModNetwork.Open message;
    private int left;
    private int top;
    private int w;
    private int h;
    private int ticks;
    private int page;
    private Button waves;
    private Button interval;
    private Button batch;
    private Button cap;
    private Button claim;

    public InvasionScreen(ModNetwork.Open message) {
        super(Component.m_237113_("BEACH INVASION"));
        this.message = message;
    }

    public boolean accepts(ModNetwork.Open incoming) {
        return this.message.pos().equals(incoming.pos());
    }

    public void update(ModNetwork.Open incoming) {
        this.message = incoming;
    }

    private void send(String action) {
        // Every action goes out with true, 0, the controller position and the action name.
        ModNetwork.CHANNEL.sendToServer(new ModNetwork.Action(true, 0, this.message.pos(), action));
    }

    private Button button(String label, int dx, int dy, int width, Runnable action) {
        return this.m_142416_(Button.m_253074_(Component.m_237113_(label), button -> action.run())
                .m_252987_(this.left + dx, this.top + dy, width, 18).m_253136_());
    }

    protected void m_7856_() {
        this.w = Math.min(390, this.f_96543_ - 12);
        this.h = Math.min(290, this.f_96544_ - 8);
        this.left = (this.f_96543_ - this.w) / 2;
        this.top = (this.f_96544_ - this.h) / 2;
        // Two columns with an 8 pixel gap between them and 10 pixel margins on each side.
        int half = (this.w - 28) / 2;
        this.waves = this.button("", 10, 46, half, () -> this.send("i_waves"));
        this.interval = this.button("", 18 + half, 46, half, () -> this.send("i_interval"));
        this.batch = this.button("", 10, 68, half, () -> this.send("i_batch"));
        this.cap = this.button("", 18 + half, 68, half, () -> this.send("i_cap"));
        this.claim = this.button("Claim nearby flags", 10, 90, half, () -> this.send("i_claim"));
        this.button("Refresh", 18 + half, 90, half, () -> this.send("i_refresh"));
        // Previous stops at page 0; Next has no limit here because m_88315_ clamps the page to the
        // number of flags.
        this.button("Previous", 10, this.h - 24, 70, () -> this.page = Math.max(0, this.page - 1));
        this.button("Next", 84, this.h - 24, 55, () -> ++this.page);
        this.button("Back", this.w - 80, this.h - 24, 70, () -> this.send("t_back"));
        this.labels();
    }

    /**
     * All invasion values live in the Invasion sub-tag, while Phase and Elapsed are read from the
     * top level.
     */
    private CompoundTag data() {
        return this.message.data().m_128469_("Invasion");
    }

    private void labels() {
        // Skips work until m_7856_ has created the buttons.
        if (this.waves != null) {
            CompoundTag invasion = this.data();
            this.waves.m_93666_(Component.m_237113_("Waves: " + (invasion.m_128471_("Waves") ? "ON" : "OFF")));
            this.interval.m_93666_(Component.m_237113_("Every " + invasion.m_128451_("Interval") + " seconds"));
            this.batch.m_93666_(Component.m_237113_("Wave size: " + invasion.m_128451_("Batch")));
            this.cap.m_93666_(Component.m_237113_("Army limit: " + invasion.m_128451_("Cap")));
            boolean setup = this.message.data().m_128451_("Phase") == BattleControllerBlockEntity.SETUP;
            this.waves.f_93623_ = this.interval.f_93623_ = this.batch.f_93623_ = this.cap.f_93623_ = this.claim.f_93623_ = setup;
        }
    }

    public void m_86600_() {
        // Asks the server for fresh data on every tenth call.
        if (++this.ticks % 10 == 0) {
            this.send("i_refresh");
        }

        this.labels();
    }

    public boolean m_7043_() {
        return false;
    }

    private void line(GuiGraphics graphics, String text, int y, int color) {
        graphics.m_280056_(this.f_96547_, this.f_96547_.m_92834_(text, this.w - 20), this.left + 10, this.top + y, color,
                false);
    }

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        graphics.m_280509_(this.left, this.top, this.left + this.w, this.top + this.h, 0xF51B2522);
        graphics.m_280509_(this.left, this.top, this.left + this.w, this.top + 3, 0xFFA9C17C);
        this.line(graphics, this.f_96539_.getString(), 12, 0xE3EBCF);
        CompoundTag invasion = this.data();
        this.line(graphics,
                this.message.data().m_128451_("Phase") == BattleControllerBlockEntity.SETUP ? "Set waves, link flags, then start the controller."
                        : "Live battle. Reset to change wave settings.",
                29, 0xA9C17C);
        // Seconds until the next wave, computed from Elapsed / 20. With Interval 30 and Elapsed
        // 1300 this is 65 % 30 = 5, so 25 s remain. Math.max(1, ...) keeps an Interval of 0 from
        // dividing by zero, and that case shows 0.
        int remaining = Math.max(0, invasion.m_128451_("Interval")
                - this.message.data().m_128451_("Elapsed") / 20 % Math.max(1, invasion.m_128451_("Interval")));
        this.line(graphics,
                "Wave " + invasion.m_128451_("WaveNumber") + " | Added " + invasion.m_128451_("Spawned")
                        + " | Blocked " + invasion.m_128451_("Blocked")
                        + (invasion.m_128471_("Waves") ? " | Next " + remaining + "s" : ""),
                114, 0xCFD3CE);
        int[] scores = invasion.m_128465_("Scores");
        // Scores are shown only when exactly four values are present, in the order Green, Tan,
        // Gray, Blue.
        this.line(graphics, scores.length == 4
                        ? "Score  Green " + scores[0] + "  Tan " + scores[1] + "  Gray " + scores[2] + "  Blue " + scores[3]
                        : "Score  0",
                127, 0xCFD3CE);
        ListTag points = invasion.m_128437_("Points", Tag.TAG_COMPOUND);
        // Rows that fit below the header: a 290 high panel gives (290 - 178) / 13 = 8.
        int visible = Math.max(1, (this.h - 178) / 13);
        // Pulls the page back when flags disappear; 20 flags at 8 per page allow pages 0 to 2.
        this.page = Math.min(this.page, Math.max(0, (points.size() - 1) / visible));
        if (points.isEmpty()) {
            this.line(graphics, "Place Capture Flags, then Claim nearby flags.", 145, 0xCFD3CE);
        }

        for (int row = 0; row < visible && this.page * visible + row < points.size(); ++row) {
            int index = this.page * visible + row;
            CompoundTag point = points.m_128728_(index);
            int owner = point.m_128451_("Owner");
            int challenger = point.m_128451_("Challenger");
            // A negative owner or challenger means none. Progress is shown times ten, so 7 reads
            // as 70%.
            String ownerName = owner < 0 ? "Neutral" : Types.label(Types.ArmyTeam.values()[owner]);
            String state = point.m_128471_("Contested") ? "CONTESTED"
                    : challenger >= 0
                    ? Types.label(Types.ArmyTeam.values()[challenger]) + " " + point.m_128451_("Progress") * 10 + "%"
                    : ownerName;
            this.line(graphics,
                    "Flag " + (index + 1) + " " + BlockPos.m_122022_(point.m_128454_("Pos")).m_123344_()
                            + " | " + state,
                    145 + row * 13, owner < 0 ? 0xDFDDD4 : Types.ArmyTeam.values()[owner].color);
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
}
