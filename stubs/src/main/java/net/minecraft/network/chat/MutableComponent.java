// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent (not the real one): its own text (or translation key) followed by appended parts; no styles.
package net.minecraft.network.chat;

import java.util.*;

public class MutableComponent implements Component {
    private final String text; private final boolean translatable; private final List<Component> siblings = new ArrayList<>();
    MutableComponent(String text, boolean translatable) { this.text = Objects.requireNonNull(text); this.translatable = translatable; }
    /** append */
    public MutableComponent m_7220_(Component other) { siblings.add(other); return this; }
    @Override public String getString() { StringBuilder b = new StringBuilder(text); for (Component c : siblings) b.append(c.getString()); return b.toString(); }
    @Override public boolean equals(Object o) { return o instanceof MutableComponent m && m.text.equals(text) && m.translatable == translatable && m.siblings.equals(siblings); }
    @Override public int hashCode() { return Objects.hash(text, translatable, siblings); }
    @Override public String toString() { return (translatable ? "translation{key='" : "literal{") + text + (translatable ? "'}" : "}") + (siblings.isEmpty() ? "" : siblings.toString()); }
}
