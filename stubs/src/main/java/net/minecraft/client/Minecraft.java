// Stand-in for Minecraft's Minecraft (not the real one): the client singleton the host makes: font, camera, options, client level and player, the open screen (GUI 427x240), classpath resources and a recording sound manager; no window, no GL.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.sounds.SoundManager;
import standin.Game;

public class Minecraft {
    private static Minecraft instance;
    /** GUI-scaled window size (1280x720 at GUI scale 3). */
    public final int width = 427, height = 240;
    Entity camera;
    private final ResourceManager resources = new ResourceManager() { };
    private final SoundManager sounds = new SoundManager();
    public Minecraft(ClientLevel level, LocalPlayer player) { instance = this; f_91073_ = level; f_91074_ = player; camera = player; }
    public static Minecraft m_91087_() { return instance; }
    public Font f_91062_ = new Font();
    public GameRenderer f_91063_ = new GameRenderer();
    public Options f_91066_ = new Options();
    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public Screen f_91080_;
    public Entity cameraEntity() { return camera; }
    public ServerData m_91089_() { return null; }
    public IntegratedServer m_91092_() { return Game.server instanceof IntegratedServer s ? s : null; }
    public ResourceManager m_91098_() { return resources; }
    public boolean m_91104_() { return f_91080_ != null && f_91080_.m_7043_(); }
    public SoundManager m_91106_() { return sounds; }
    public void m_91118_(Entity entity) { camera = entity; }
    public void m_91152_(Screen screen) {
        Screen old = f_91080_;
        f_91080_ = screen;
        if (old != null && old != screen) old.m_7861_();
        if (screen != null) screen.init(this, width, height);
    }
}
