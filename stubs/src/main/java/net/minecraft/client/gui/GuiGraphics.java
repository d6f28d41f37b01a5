// Stand-in for Minecraft's GuiGraphics (not the real one): paints fills, outlines and text into a BufferedImage (java.awt, 2 image px per GUI px) and records every visible string; model vertices sent to its buffers are painted as flat, depth-sorted polygons on flush.
package net.minecraft.client.gui;

import java.awt.*;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.util.*;
import java.util.List;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Component;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;

public class GuiGraphics {
    static { System.setProperty("java.awt.headless", "true"); }
    public static final int SCALE = 2;
    public final int width, height;
    public final BufferedImage image;
    /** Every non-empty string drawn inside the screen and the current scissor, in drawing order. */
    public final List<String> texts = new ArrayList<>();
    private final Graphics2D g;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource(true);
    private final Deque<Rectangle> scissor = new ArrayDeque<>();

    public GuiGraphics(int width, int height) {
        this.width = width; this.height = height;
        image = new BufferedImage(width * SCALE, height * SCALE, BufferedImage.TYPE_INT_ARGB);
        g = image.createGraphics(); g.scale(SCALE, SCALE);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 8));
    }
    /** Draws the string with a java.awt font stretched to the width this Font gives it, so layout matches (boxes per character if no font is available). */
    private void paint(String text, int x, int y, int color, int width) {
        g.setColor(new Color(color, true));
        try {
            java.awt.geom.AffineTransform saved = g.getTransform(); g.translate(x, y + 7);
            g.scale(Math.max(1, width - 1) / (double) Math.max(1, g.getFontMetrics().stringWidth(text)), 1); g.drawString(text, 0, 0); g.setTransform(saved);
        } catch (Throwable noFonts) { for (int i = 0; i < text.length(); x += Font.width(text.charAt(i++))) g.fillRect(x, y + 1, Font.width(text.charAt(i)) - 1, 6); }
    }
    public int m_280056_(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        int w = font.m_92895_(text);
        if (!text.isEmpty() && (scissor.isEmpty() ? new Rectangle(width, height) : scissor.peek()).intersects(x, y, Math.max(1, w), 8)) texts.add(text);
        if (dropShadow) paint(text, x + 1, y + 1, (color & 0xFCFCFC) >> 2 | color & 0xFF000000, w);
        paint(text, x, y, color, w);
        return x + w + (dropShadow ? 1 : 0);
    }
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean dropShadow) { return m_280056_(font, text.getString(), x, y, color, dropShadow); }
    public void m_280137_(Font font, String text, int centerX, int y, int color) { m_280056_(font, text, centerX - font.m_92895_(text) / 2, y, color, true); }
    public void m_280554_(Font font, FormattedText text, int x, int y, int lineWidth, int color) {
        for (String line : font.wrap(Font.text(text), lineWidth)) { m_280056_(font, line, x, y, color, false); y += 9; }
    }
    public void m_280557_(Font font, Component text, int mouseX, int mouseY) {
        String s = text.getString(); int w = font.m_92895_(s), x = mouseX + 12, y = mouseY - 12;
        if (x + w + 4 > width) x = Math.max(4, mouseX - 16 - w);
        y = Math.max(4, Math.min(y, height - 12));
        // A flat fill and a one-colour outline take the place of the game's tooltip frame, whose
        // border fades from this blue to a darker purple.
        m_280509_(x - 3, y - 3, x + w + 3, y + 11, 0xF0100010); m_280637_(x - 3, y - 3, w + 6, 14, 0x505000FF);
        m_280056_(font, s, x, y, 0xFFFFFFFF, true);
    }
    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
        g.setColor(new Color(argb, true)); g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }
    public void m_280637_(int x, int y, int width, int height, int argb) {
        m_280509_(x, y, x + width, y + 1, argb); m_280509_(x, y + height - 1, x + width, y + height, argb);
        m_280509_(x, y + 1, x + 1, y + height - 1, argb); m_280509_(x + width - 1, y + 1, x + width, y + height - 1, argb);
    }
    public void m_280588_(int x1, int y1, int x2, int y2) {
        Rectangle r = new Rectangle(x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1));
        scissor.push(scissor.isEmpty() ? r : r.intersection(scissor.peek())); g.setClip(scissor.peek());
    }
    public void m_280618_() { scissor.pop(); g.setClip(scissor.peek()); }
    public PoseStack m_280168_() { return pose; }
    public MultiBufferSource.BufferSource m_280091_() { return buffers; }
    /** Paints what was sent to the buffers: each primitive as a flat polygon in its mean vertex colour, farthest (lowest z) first. */
    public void m_280262_() {
        List<float[]> shapes = new ArrayList<>();
        for (BufferBuilder b : buffers.buffers.values()) {
            int k = b.mode.primitive * 4;
            for (int i = 0; i + k <= b.stored; i += k) shapes.add(Arrays.copyOfRange(b.data, i, i + k));
            b.clear();
        }
        shapes.sort(Comparator.comparingDouble(t -> { double z = 0; for (int i = 2; i < t.length; i += 4) z += t[i]; return z; }));
        for (float[] t : shapes) {
            Path2D.Float path = new Path2D.Float(); int r = 0, gr = 0, b = 0, n = t.length / 4;
            for (int i = 0; i < t.length; i += 4) {
                if (i == 0) path.moveTo(t[0], t[1]); else path.lineTo(t[i], t[i + 1]);
                int c = Float.floatToRawIntBits(t[i + 3]); r += c >> 16 & 255; gr += c >> 8 & 255; b += c & 255;
            }
            // Each shape is painted opaque in one averaged colour, so vertex alpha is dropped and
            // there is no blending between vertex colours, unlike the game's renderer.
            g.setColor(new Color(r / n, gr / n, b / n)); g.fill(path);
        }
    }
}
