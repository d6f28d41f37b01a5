// Stand-in for Minecraft's PacketListener (not the real one): a marker; there is no connection.
package net.minecraft.network;

public interface PacketListener {
}
