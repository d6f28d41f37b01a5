// Stand-in for Minecraft's Heightmap (not the real one): only the kind of height asked for; the level scans its blocks.
package net.minecraft.world.level.levelgen;

public class Heightmap {
public enum Types {
        MOTION_BLOCKING_NO_LEAVES;
}
}
