// Stand-in for Minecraft's AbstractWidget (not the real one): bounds, message, active/visible; a left click inside an active, visible widget calls onClick. No narration, tooltips or sounds.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;

public abstract class AbstractWidget implements Renderable, GuiEventListener {
    protected int x, y, width, height; private Component message;
    public boolean f_93623_ = true;
    public boolean f_93624_ = true;
    protected AbstractWidget(int x, int y, int width, int height, Component message) { this.x = x; this.y = y; this.width = width; this.height = height; this.message = message; }
    public void m_93666_(Component message) { this.message = message; }
    public Component m_6035_() { return message; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    /**
     * Only visibility is checked here, while the game's isMouseOver also requires the widget to be
     * active, so an inactive widget still counts as hovered.
     */
    @Override public boolean isMouseOver(double mx, double my) { return f_93624_ && mx >= x && my >= y && mx < x + width && my < y + height; }
    @Override public boolean m_6375_(double mx, double my, int button) {
        if (!f_93623_ || !f_93624_ || button != 0 || !isMouseOver(mx, my)) return false;
        onClick(mx, my); return true;
    }
    protected void onClick(double mx, double my) { }
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) { if (f_93624_) renderWidget(g, mouseX, mouseY); }
    protected abstract void renderWidget(GuiGraphics g, int mouseX, int mouseY);
}
