// Stand-in for Minecraft's RenderSystem (not the real one): there is no GL, so state switches do nothing.
package com.mojang.blaze3d.systems;

public class RenderSystem {
    public static void enableDepthTest() { }
}
