// Stand-in for Minecraft's EntityDataSerializer (not the real one): a marker naming the value type; client and server share one JVM, so nothing is sent.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
