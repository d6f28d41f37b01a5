/*
 * Draws a centred, blinking banner naming the nearest vehicle, within 32 blocks of the player,
 * that has incoming missiles, with its distance in metres. The search is cached in two static
 * fields and redone only on the schedule noted below, while the cached vehicle is checked again on
 * every frame.
 */
package com.zensazo.client;

import com.zensazo.DioramaVehicleEntity;

import java.util.Comparator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.gui.overlay.ForgeGui;

/** HUD warning for the nearest vehicle within 32 blocks that has incoming missiles. */
public final class UnitWarnings {
    /**
     * Game time of the last scan; -1 forces a scan on the first draw.
     */
    private static long last = -1;
    /**
     * Result of the last scan, or null when no vehicle qualified.
     */
    private static DioramaVehicleEntity nearest;

    public static void draw(ForgeGui gui, GuiGraphics g, float partial, int width, int height) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null || mc.f_91066_.f_92062_ || mc.f_91080_ != null) return;
        long now = mc.f_91073_.m_46467_();
        // Rescan at most every 10 ticks, or after the game time jumps back
        if (now < last || now - last >= 10 || last < 0) {
            last = now;
            // Searches a box grown by 32 around the player and keeps the vehicle with the smallest
            // value from the player's distance method.
            nearest = mc.f_91073_.m_6443_(DioramaVehicleEntity.class, mc.f_91074_.m_20191_().m_82400_(32),
                v -> v.incoming() > 0 && !v.m_213877_()).stream()
                .min(Comparator.comparingDouble(mc.f_91074_::m_20280_)).orElse(null);
        }
        // The cached vehicle can be up to 9 ticks old, so it is checked again for removal, a
        // different world, or missiles that are gone.
        if (nearest == null || nearest.m_213877_() || nearest.m_9236_() != mc.f_91073_ || nearest.incoming() == 0) return;
        String text = "INCOMING MISSILE | " + nearest.kind().label + " | " + Math.round(mc.f_91074_.m_20270_(nearest)) + "m";
        // Centres the text; the backing box spans from x - 6 to width - x + 6, which is symmetric.
        int textWidth = mc.f_91062_.m_92895_(text), x = (width - textWidth) / 2;
        g.m_280509_(x - 6, 8, width - x + 6, 25, 0xD0301712);
        // Switches between two colours every 5 ticks of game time.
        g.m_280056_(mc.f_91062_, text, x, 13, (now % 10) < 5 ? 0xFFFFB367 : 0xFFFFE1B7, false);
    }
}
