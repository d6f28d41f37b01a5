// Stand-in for Minecraft's Font (not the real one): fixed per-character advances close to the default font's, 9 px lines, no formatting codes or bidi.
package net.minecraft.client.gui;

import java.util.*;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    static int width(char c) {
        return c == ' ' ? 4 : "!',.:;i|".indexOf(c) >= 0 ? 2 : "`l".indexOf(c) >= 0 ? 3 : "\"()*I[]t{}".indexOf(c) >= 0 ? 4 : "<>fk".indexOf(c) >= 0 ? 5 : "@~".indexOf(c) >= 0 ? 7 : 6;
    }
    static String text(FormattedText t) { return t instanceof Component c ? c.getString() : String.valueOf(t); }
    public String m_92834_(String text, int maxWidth) {
        int w = 0, i = 0;
        for (; i < text.length() && (w += width(text.charAt(i))) <= maxWidth; i++) { }
        return text.substring(0, i);
    }
    public int m_92895_(String text) { int w = 0; for (int i = 0; i < text.length(); i++) w += width(text.charAt(i)); return w; }
    /** Word wrap to maxWidth: breaks at spaces and newlines, splits words longer than a line. */
    List<String> wrap(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        for (String para : text.split("\n", -1)) {
            String line = "";
            for (String word : para.split(" ", -1)) {
                String next = line.isEmpty() ? word : line + " " + word;
                if (m_92895_(next) <= maxWidth) { line = next; continue; }
                if (!line.isEmpty()) lines.add(line);
                while (m_92895_(word) > maxWidth && word.length() > 1) { String part = m_92834_(word, maxWidth); if (part.isEmpty()) part = word.substring(0, 1); lines.add(part); word = word.substring(part.length()); }
                line = word;
            }
            lines.add(line);
        }
        return lines;
    }
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String s : wrap(text(text), maxWidth)) out.add(new FormattedCharSequence() { @Override public String toString() { return s; } });
        // Unlike Minecraft's split, the lines keep no style: each is the plain getString text,
        // word-wrapped here and held only in the sequence's toString.
        return out;
    }
}
