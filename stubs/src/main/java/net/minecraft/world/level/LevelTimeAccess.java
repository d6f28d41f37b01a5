// Stand-in for Minecraft's LevelTimeAccess (not the real one): the time of day as a fraction of the sun's turn.
package net.minecraft.world.level;

public interface LevelTimeAccess {
    float m_46942_(float partialTick);
}
