// Stand-in for Minecraft's Abilities (not the real one): instabuild (creative), invulnerable and mayBuild; flying left out.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean f_35937_;
    public boolean invulnerable, mayBuild = true;
}
