// Stand-in for Minecraft's net.minecraft.network.chat.Component (not the real one): literal or translatable text; translation keys are shown as they are (no language files).
package net.minecraft.network.chat;

public interface Component extends FormattedText {
    static MutableComponent m_237113_(String text) { return new MutableComponent(text, false); }
    static MutableComponent m_237115_(String key) { return new MutableComponent(key, true); }
    String getString();
}
