// Stand-in for Minecraft's ResourceManager (not the real one): the classpath-backed provider, no packs.
package net.minecraft.server.packs.resources;

public interface ResourceManager extends ResourceProvider {
}
