// Stand-in for Minecraft's Screen (not the real one): title, size, widgets and their mouse routing, init/rebuild, tick, render of its widgets; no narration, keyboard navigation or resizing.
package net.minecraft.client.gui.screens;

import java.util.*;
import net.minecraft.network.chat.Component;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.GuiGraphics;

public abstract class Screen extends AbstractContainerEventHandler implements Renderable {
    /** Whether a shift key is held (the host sets it around mouse actions). */
    public static boolean shiftDown;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    protected Screen(Component title) { f_96539_ = title; }
    protected Component f_96539_;
    protected Minecraft f_96541_;
    public int f_96543_;
    public int f_96544_;
    protected Font f_96547_;
    public Component getTitle() { return f_96539_; }
    public List<? extends GuiEventListener> children() { return children; }
    public List<Renderable> renderables() { return renderables; }
    /** Opening: takes the client, font and GUI size, then builds the widgets through init (m_7856_). */
    public final void init(Minecraft minecraft, int width, int height) { f_96541_ = minecraft; f_96547_ = minecraft.f_91062_; f_96543_ = width; f_96544_ = height; m_232761_(); }
    protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) { children.add(widget); renderables.add(widget); return widget; }
    protected final void m_232761_() { children.clear(); renderables.clear(); setFocused(null); m_7856_(); }
    public void m_280273_(GuiGraphics graphics) { graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xC8101010); }
    public static boolean m_96638_() { return shiftDown; }
    protected void m_7856_() { }
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { for (Renderable r : renderables) r.m_88315_(graphics, mouseX, mouseY, partialTick); }
    public void m_86600_() { }
    public boolean m_7043_() { return true; }
    public void m_7379_() { f_96541_.m_91152_(null); }
    /** removed: called when another screen replaces this one or it closes. */
    public void m_7861_() { }
}
