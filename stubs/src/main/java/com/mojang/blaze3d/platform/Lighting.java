// Stand-in for Minecraft's Lighting (not the real one): GUI/entity light set-up only sets GL state there, so here it does nothing.
package com.mojang.blaze3d.platform;

public class Lighting {
    public static void m_166384_() { }
    public static void m_84931_() { }
}
