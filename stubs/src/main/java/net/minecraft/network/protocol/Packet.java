// Stand-in for Minecraft's Packet (not the real one): a marker; client and server share one JVM, so packets are not sent.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
}
