// Stand-in for Minecraft's ResourceManagerReloadListener (not the real one): called once by the host when the client's resources load.
package net.minecraft.server.packs.resources;

public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void m_6213_(ResourceManager manager);
}
