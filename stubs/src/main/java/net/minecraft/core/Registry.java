// Stand-in for Minecraft's Registry (not the real one): only a type name for registry keys; Forge's registries hold the values.
package net.minecraft.core;

public interface Registry<T> {
}
