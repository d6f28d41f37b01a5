// Stand-in for Minecraft's LocalPlayer (not the real one): the client's player with its movement input; the client host copies the server player's state into it.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
    public Input f_108618_ = new Input();
    public LocalPlayer(ClientLevel level) { super(level); }
}
