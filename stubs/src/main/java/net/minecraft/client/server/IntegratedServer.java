// Stand-in for Minecraft's IntegratedServer (not the real one): the single-player server, in the client's JVM and thread.
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
}
