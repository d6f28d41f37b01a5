// Stand-in for Minecraft's TooltipFlag (not the real one): only the type of the tooltip call's flag; the host shows no tooltips.
package net.minecraft.world.item;

public interface TooltipFlag { }
