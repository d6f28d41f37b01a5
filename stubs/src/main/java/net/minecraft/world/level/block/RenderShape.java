// Stand-in for Minecraft's RenderShape (not the real one): whether a block is drawn from its model.
package net.minecraft.world.level.block;

public enum RenderShape {
    MODEL, INVISIBLE;
}
