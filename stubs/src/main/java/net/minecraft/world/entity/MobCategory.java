// Stand-in for Minecraft's MobCategory (not the real one): only MISC is used; spawning rules left out.
package net.minecraft.world.entity;

public enum MobCategory {
    MISC;
}
