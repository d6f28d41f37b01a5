// Stand-in for Minecraft's ClientGamePacketListener (not the real one): a marker.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
}
