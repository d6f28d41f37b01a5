// Stand-in for Minecraft's KeyMapping (not the real one): a named key with a pending click count and a down state, both set by the host's key presses.
package net.minecraft.client;

public class KeyMapping {
    public final String name; public final int key;
    /** Presses not yet consumed. */
    public int clicks;
    /** Held during the current tick. */
    public boolean down;
    public KeyMapping(String name, int keyCode, String category) { this.name = name; key = keyCode; }
    public boolean m_90859_() { if (clicks == 0) return false; clicks--; return true; }
    @Override public String toString() { return name; }
}
