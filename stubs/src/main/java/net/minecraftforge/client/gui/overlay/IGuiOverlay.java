// Stand-in for Forge's IGuiOverlay (not the real one): an overlay painter, called by the host's frame.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.gui.GuiGraphics;

public interface IGuiOverlay {
    void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int screenWidth, int screenHeight);
}
