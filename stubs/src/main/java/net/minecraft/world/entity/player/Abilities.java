// Stand-in for Minecraft's Abilities (not the real one): instabuild (creative), invulnerable; flying and adventure mode (mayBuild) left out.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean f_35937_;
    public boolean invulnerable;
}
