// Stand-in for Minecraft's Pose (not the real one): only standing is used.
package net.minecraft.world.entity;

public enum Pose {
    STANDING;
}
