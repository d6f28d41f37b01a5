// Stand-in for Minecraft's AbstractContainerEventHandler (not the real one): routes mouse events to its children as ContainerEventHandler does, and keeps the focused child.
package net.minecraft.client.gui.components.events;

import java.util.List;

public abstract class AbstractContainerEventHandler implements GuiEventListener {
    private GuiEventListener focused; private boolean dragging;
    public abstract List<? extends GuiEventListener> children();
    public GuiEventListener getFocused() { return focused; }
    /**
     * Only stores the child, whereas the game's handler also tells the old child it lost focus and
     * the new one it gained it.
     */
    public void setFocused(GuiEventListener child) { focused = child; }
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : children()) if (child.m_6375_(mouseX, mouseY, button)) { setFocused(child); if (button == 0) dragging = true; return true; }
        return false;
    }
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        dragging = false;
        for (GuiEventListener child : children()) if (child.isMouseOver(mouseX, mouseY)) return child.m_6348_(mouseX, mouseY, button);
        return false;
    }
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && dragging && button == 0 && focused.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        for (GuiEventListener child : children()) if (child.isMouseOver(mouseX, mouseY)) return child.m_6050_(mouseX, mouseY, delta);
        return false;
    }
}
