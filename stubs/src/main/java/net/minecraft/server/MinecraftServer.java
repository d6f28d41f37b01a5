// Stand-in for Minecraft's MinecraftServer (not the real one): one overworld level, ticked on demand; its save folder is Game.gameDir/saves/world.
package net.minecraft.server;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.LevelResource;
import standin.Game;

public abstract class MinecraftServer {
    private ServerLevel overworld;
    public ServerLevel m_129783_() { return overworld; }
    public void setOverworld(ServerLevel level) { overworld = level; }
    public java.nio.file.Path m_129843_(LevelResource resource) { return Game.gameDir.resolve("saves/world").resolve(resource.getId()); }
    /** One server tick of the overworld: entities tick and removed ones leave, block entity tickers run, game time +1. */
    public void tickServer() { overworld.tick(); }
}
