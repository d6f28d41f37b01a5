/*
 * Builds a centred two-column menu for the cinematic camera and its local settings. Each button
 * calls a static member of CinematicCamera. Buttons that change a shown value call m_232761_ so
 * their labels are rebuilt. Failed actions write to notice, which render shows under the buttons
 * or as a tooltip over the title strip.
 */
package com.zensazo.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class CinemaScreen extends Screen {
    private final Screen back;
    private String notice = "F6 toggles camera. F7 cycles toys. F2 takes a screenshot.";
    private int left;
    private int top;
    private int w;
    private int h;

    public CinemaScreen(Screen back) {
        super(Component.m_237113_("CAMERA & EFFECTS"));
        this.back = back;
    }

    /**
     * Places buttons on a grid of two columns, each (w - 24) / 2 wide, with 8 px margins and an 8
     * px gap. Rows sit 21 px apart, starting 28 px below the top. With w = 340, bw = 158, so
     * column 1 starts at left + 174 and ends 8 px short of the right edge.
     */
    private void button(String text, int col, int row, Runnable action) {
        int bw = (w - 24) / 2;
        m_142416_(Button.m_253074_(Component.m_237113_(text), p -> action.run())
                .m_252987_(left + 8 + col * (bw + 8), top + 28 + row * 21, bw, 19).m_253136_());
    }

    protected void m_7856_() {
        // The panel is capped at 340 by 254 but shrinks to leave 4 px on each side in small
        // windows, then is centred.
        w = Math.min(340, f_96543_ - 8);
        h = Math.min(254, f_96544_ - 8);
        left = (f_96543_ - w) / 2;
        top = (f_96544_ - h) / 2;
        button("Follow / next toy", 0, 0, () -> {
            if (CinematicCamera.follow()) f_96541_.m_91152_(null);
            else notice = "No nearby toys to follow.";
        });
        button("Exit camera", 1, 0, () -> { CinematicCamera.stop(); notice = "Player camera restored."; });
        for (int i = 0; i < 3; i++) {
            // Copies the loop index so each lambda keeps its own slot.
            int slot = i;
            button("Save view " + (i + 1), 0, i + 1, () -> {
                CinematicCamera.save(slot);
                notice = "View " + (slot + 1) + " saved for this world and dimension.";
            });
            button("Go to view " + (i + 1), 1, i + 1, () -> {
                if (CinematicCamera.load(slot)) f_96541_.m_91152_(null);
                else notice = "Save this viewpoint first.";
            });
        }
        button("Preset: " + CinematicCamera.preset(), 0, 4, () -> {
            CinematicCamera.nextPreset();
            m_232761_();
        });
        button("Play camera path", 1, 4, () -> {
            if (CinematicCamera.path()) f_96541_.m_91152_(null);
            else notice = "Save at least two views. Each path segment lasts 10 seconds.";
        });
        // The array index needs effects to stay between 0 and 2, which the modulo below and
        // loadSettings keep.
        button("Extra FX: " + (new String[]{"Off", "Reduced", "Full"})[CinematicCamera.effects], 0, 5, () -> {
            CinematicCamera.effects = (CinematicCamera.effects + 1) % 3;
            CinematicCamera.saveSettings();
            m_232761_();
        });
        button("Toy audio: " + CinematicCamera.volume + "%", 1, 5, () -> {
            // Cycles 100, 0, 50 and back to 100.
            CinematicCamera.volume = (CinematicCamera.volume + 50) % 150;
            CinematicCamera.saveSettings();
            m_232761_();
        });
        button("HUD: " + (f_96541_.f_91066_.f_92062_ ? "Hidden" : "Visible"), 0, 6,
                () -> { f_96541_.f_91066_.f_92062_ = !f_96541_.f_91066_.f_92062_; m_232761_(); });
        button("Back", 1, 6, () -> f_96541_.m_91152_(back));
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        graphics.m_280509_(left, top, left + w, top + h, 0xF51B2522);
        graphics.m_280614_(f_96547_, f_96539_, left + 8, top + 10, 0xE3EBCF, false);
        // The last button row ends at top + 173, so the inline notice at top + 184 is drawn only
        // when the panel is taller than 205 px.
        if (h > 205) graphics.m_280554_(f_96547_, Component.m_237113_(notice), left + 8, top + 184, w - 16, 0xBDCDB4);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // Drawn after super so it sits above the buttons, and it keeps the notice readable on
        // panels too short to show it inline.
        if (mouseY >= top && mouseY < top + 24) graphics.m_280557_(f_96547_, Component.m_237113_(notice), mouseX, mouseY);
    }
}
