// Stand-in for Minecraft's net.minecraft.nbt.StringTag (not the real one): a string value, quoted and escaped in SNBT as vanilla does.
package net.minecraft.nbt;

public class StringTag implements Tag {
    private final String data;
    private StringTag(String data) { this.data = data; }
    public static StringTag m_129297_(String value) { return new StringTag(java.util.Objects.requireNonNull(value)); }
    @Override public byte m_7060_() { return TAG_STRING; }
    @Override public String m_7916_() { return data; }
    @Override public StringTag m_6426_() { return this; }
    @Override public String toString() { return quote(data); }
    @Override public boolean equals(Object o) { return o instanceof StringTag s && s.data.equals(data); }
    @Override public int hashCode() { return data.hashCode(); }
    // vanilla's quoteAndEscape: double quotes unless the text holds " and no '
    static String quote(String s) {
        StringBuilder b = new StringBuilder(" "); char q = 0;
        for (char c : s.toCharArray()) {
            if (c == '\\') b.append('\\');
            else if (c == '"' || c == '\'') { if (q == 0) q = c == '"' ? '\'' : '"'; if (q == c) b.append('\\'); }
            b.append(c);
        }
        if (q == 0) q = '"';
        b.setCharAt(0, q); return b.append(q).toString();
    }
}
