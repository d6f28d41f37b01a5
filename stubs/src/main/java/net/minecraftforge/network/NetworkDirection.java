// Stand-in for Forge's NetworkDirection (not the real one): the two play directions only.
package net.minecraftforge.network;

public enum NetworkDirection {
    PLAY_TO_SERVER, PLAY_TO_CLIENT;
}
