// Stand-in for Minecraft's EditBox (not the real one): a text value with a maximum length; typed characters append at the end (no cursor, selection or clipboard).
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public class EditBox extends AbstractWidget {
    private final Font font; private String value = ""; private int maxLength = 32;
    public EditBox(Font font, int x, int y, int width, int height, Component message) { super(x, y, width, height, message); this.font = font; }
    public void m_94144_(String value) { this.value = value.length() > maxLength ? value.substring(0, maxLength) : value; }
    public String m_94155_() { return value; }
    public void m_94199_(int maxLength) { this.maxLength = maxLength; m_94144_(value); }
    /** A typed character (charTyped): printable ones are appended while there is room, '\b' deletes the last one. */
    public boolean charTyped(char c) {
        if (!f_93623_ || !f_93624_) return false;
        if (c == '\b') { if (!value.isEmpty()) value = value.substring(0, value.length() - 1); }
        else if (c >= ' ' && c != 127 && c != '\u00a7' && value.length() < maxLength) value += c;
        else return false;
        return true;
    }
    @Override protected void renderWidget(GuiGraphics g, int mouseX, int mouseY) {
        g.m_280509_(x - 1, y - 1, x + width + 1, y + height + 1, 0xFFA0A0A0); g.m_280509_(x, y, x + width, y + height, 0xFF000000);
        g.m_280588_(x + 4, y, x + width - 4, y + height); g.m_280056_(font, value, x + 4, y + (height - 8) / 2, 0xE0E0E0, true); g.m_280618_();
    }
}
