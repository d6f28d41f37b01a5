// Stand-in for Minecraft's Fluid (not the real one): a fluid kind, known by name only (empty or water).
package net.minecraft.world.level.material;

public abstract class Fluid {
    private final String name;
    Fluid(String name) { this.name = name; }
    public String toString() { return name; }
}
