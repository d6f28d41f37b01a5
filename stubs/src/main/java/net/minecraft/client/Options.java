// Stand-in for Minecraft's Options (not the real one): only the hide-GUI flag the mod reads and writes; nothing is saved.
package net.minecraft.client;

public class Options {
    public boolean f_92062_;
}
