// Stand-in for Minecraft's Fluid (not the real one): only the type that fluid tags are keyed by; the fluid states are empty or water.
package net.minecraft.world.level.material;

public abstract class Fluid { }
