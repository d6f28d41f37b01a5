// Stand-in for Minecraft's Button (not the real one): a grey box with its centred label; a click calls onPress.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    private final OnPress onPress;
    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) { super(x, y, width, height, message); this.onPress = onPress; }
    public static Button.Builder m_253074_(Component message, Button.OnPress onPress) { return new Builder(message, onPress); }
    @Override protected void onClick(double mx, double my) { onPress.m_93750_(this); }
    @Override protected void renderWidget(GuiGraphics g, int mouseX, int mouseY) {
        g.m_280509_(x, y, x + width, y + height, !f_93623_ ? 0xFF2C2C2C : isMouseOver(mouseX, mouseY) ? 0xFF8A8AA8 : 0xFF6C6C6C);
        g.m_280637_(x, y, width, height, isMouseOver(mouseX, mouseY) && f_93623_ ? 0xFFFFFFFF : 0xFF000000);
        var font = Minecraft.m_91087_().f_91062_; String label = m_6035_().getString();
        g.m_280588_(x + 2, y, x + width - 2, y + height);
        // A label wider than the button starts at x + 2 and is cut off by the scissor, where the
        // game scrolls such a label back and forth.
        g.m_280056_(font, label, x + Math.max(2, (width - font.m_92895_(label)) / 2), y + (height - 8) / 2, f_93623_ ? 0xFFFFFF : 0xA0A0A0, true);
        g.m_280618_();
    }
    public static class Builder {
        private final Component message; private final OnPress onPress; private int x, y, width = 150, height = 20;
        Builder(Component message, OnPress onPress) { this.message = message; this.onPress = onPress; }
        public Button.Builder m_252987_(int x, int y, int width, int height) { this.x = x; this.y = y; this.width = width; this.height = height; return this; }
        public Button m_253136_() { return new Button(x, y, width, height, message, onPress); }
    }
    public interface OnPress {
        void m_93750_(Button button);
    }
}
