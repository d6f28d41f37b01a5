// Stand-in for Minecraft's ServerData (not the real one): a server address; the host is singleplayer, so none is ever current.
package net.minecraft.client.multiplayer;

public class ServerData {
    public String f_105363_;
}
