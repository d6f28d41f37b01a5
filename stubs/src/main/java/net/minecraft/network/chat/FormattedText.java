// Stand-in for Minecraft's net.minecraft.network.chat.FormattedText (not the real one): text that can be read back as one plain string.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
