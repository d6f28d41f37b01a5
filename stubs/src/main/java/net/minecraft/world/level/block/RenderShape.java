// Stand-in for Minecraft's RenderShape (not the real one): only MODEL, the default; nothing draws blocks.
package net.minecraft.world.level.block;

public enum RenderShape {
    MODEL;
}
