// Stand-in for Minecraft's MoverType (not the real one): only SELF is used.
package net.minecraft.world.entity;

public enum MoverType {
    SELF;
}
