// Stand-in for Minecraft's PreparableReloadListener (not the real one): a marker; the host reloads its ResourceManagerReloadListener form at once.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
}
