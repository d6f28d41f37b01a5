// Stand-in for Minecraft's ServerChunkCache (not the real one): every chunk of the server level is loaded.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkSource;

public class ServerChunkCache extends ChunkSource {
    public ServerChunkCache(ServerLevel level) { super(level); }
}
