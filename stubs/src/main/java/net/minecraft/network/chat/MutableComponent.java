// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent (not the real one): its own text (or translation key); no appended parts or styles.
package net.minecraft.network.chat;

import java.util.Objects;

public class MutableComponent implements Component {
    private final String text; private final boolean translatable;
    MutableComponent(String text, boolean translatable) { this.text = Objects.requireNonNull(text); this.translatable = translatable; }
    @Override public String getString() { return text; }
    @Override public String toString() { return (translatable ? "translation{key='" : "literal{") + text + (translatable ? "'}" : "}"); }
}
