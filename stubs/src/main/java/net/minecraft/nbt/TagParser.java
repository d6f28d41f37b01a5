// Stand-in for Minecraft's net.minecraft.nbt.TagParser (not the real one): reads SNBT (as vanilla writes and accepts it, but no byte arrays) back into tags; errors are IllegalArgumentException.
package net.minecraft.nbt;

import java.util.*;
import java.util.regex.Pattern;

public class TagParser {
    private static final Pattern DOUBLE_NS = p("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?"), DOUBLE = p("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d"),
        FLOAT = p("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f"), BYTE = p("[-+]?(?:0|[1-9][0-9]*)b"), LONG = p("[-+]?(?:0|[1-9][0-9]*)l"),
        SHORT = p("[-+]?(?:0|[1-9][0-9]*)s"), INT = p("[-+]?(?:0|[1-9][0-9]*)");
    private static Pattern p(String s) { return Pattern.compile(s, Pattern.CASE_INSENSITIVE); }
    private final String s; private int i;
    private TagParser(String s) { this.s = s; }

    public static CompoundTag m_129359_(String snbt) {
        TagParser r = new TagParser(snbt); CompoundTag t = r.compound(); r.ws();
        if (r.i < snbt.length()) throw r.err("Unexpected trailing data"); return t;
    }
    /**
     * The message quotes all input up to the cursor, while the game's Brigadier-based errors show
     * at most the last ten characters before it, preceded by "...".
     */
    private IllegalArgumentException err(String m) { return new IllegalArgumentException(m + " at: " + s.substring(0, Math.min(i, s.length())) + "<--[HERE]"); }
    private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
    private boolean more() { return i < s.length(); }
    private char peek() { return more() ? s.charAt(i) : 0; }
    private void expect(char c) { ws(); if (peek() != c) throw err("Expected '" + c + "'"); i++; }
    private boolean sep() { ws(); if (peek() == ',') { i++; ws(); return true; } return false; }
    private static boolean plain(char c) { return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+'; }
    private String string() {
        ws(); char q = peek();
        if (q == '"' || q == '\'') {
            i++; StringBuilder b = new StringBuilder();
            while (more()) {
                char c = s.charAt(i++);
                if (c == '\\') { char e = peek(); if (e != q && e != '\\') throw err("Invalid escape sequence '" + e + "' in quoted string"); b.append(e); i++; }
                else if (c == q) return b.toString(); else b.append(c);
            }
            throw err("Unclosed quoted string");
        }
        int start = i; while (more() && plain(s.charAt(i))) i++; return s.substring(start, i);
    }
    private Tag value() {
        ws(); char c = peek();
        if (c == '{') return compound();
        // Only [I; and [L; open arrays, so [B; or any other letter before ';' is read as a list
        // and then fails at the ';' with "Expected ']'", whereas the game reads byte arrays and
        // reports other letters as an invalid array type.
        if (c == '[') return i + 2 < s.length() && s.charAt(i + 2) == ';' && "IL".indexOf(s.charAt(i + 1)) >= 0 ? array() : list();
        if (c == '"' || c == '\'') return StringTag.m_129297_(string());
        String v = string(); if (v.isEmpty()) throw err("Expected value");
        return typed(v);
    }
    private static Tag typed(String v) {
        try {
            if (FLOAT.matcher(v).matches()) return new ValueTag(5, Float.parseFloat(cut(v)));
            if (BYTE.matcher(v).matches()) return new ValueTag(1, Byte.parseByte(cut(v)));
            if (LONG.matcher(v).matches()) return new ValueTag(4, Long.parseLong(cut(v)));
            if (SHORT.matcher(v).matches()) return new ValueTag(2, Short.parseShort(cut(v)));
            if (INT.matcher(v).matches()) return new ValueTag(3, Integer.parseInt(v));
            if (DOUBLE.matcher(v).matches()) return new ValueTag(6, Double.parseDouble(cut(v)));
            if (DOUBLE_NS.matcher(v).matches()) return new ValueTag(6, Double.parseDouble(v));
            if (v.equalsIgnoreCase("true")) return new ValueTag(1, (byte) 1);
            if (v.equalsIgnoreCase("false")) return new ValueTag(1, (byte) 0);
        } catch (NumberFormatException ignored) { }
        return StringTag.m_129297_(v);
    }
    private static String cut(String v) { return v.substring(0, v.length() - 1); }
    private CompoundTag compound() {
        expect('{'); ws(); CompoundTag t = new CompoundTag();
        while (more() && peek() != '}') {
            String key = string(); if (key.isEmpty()) throw err("Expected key");
            expect(':'); t.m_128365_(key, value());
            if (!sep()) break;
            if (!more()) throw err("Expected key");
        }
        expect('}'); return t;
    }
    private ListTag list() {
        expect('['); ws(); ListTag l = new ListTag();
        while (peek() != ']') {
            if (!more()) throw err("Expected value");
            Tag v = value();
            if (l.type != 0 && l.type != v.m_7060_()) throw err("Can't insert " + v.m_7060_() + " into list of " + l.type);
            l.add(v); if (!sep()) break;
        }
        expect(']'); return l;
    }
    private Tag array() {
        char kind = s.charAt(i + 1); i += 3; ws(); int want = kind == 'I' ? 3 : 4;
        List<Number> vals = new ArrayList<>();
        while (peek() != ']') {
            if (!more()) throw err("Expected value");
            Tag v = value();
            if (v.m_7060_() != want) throw err("Can't insert " + v.m_7060_() + " into array of " + kind);
            vals.add((Number) ((ValueTag) v).v); if (!sep()) break;
        }
        expect(']');
        if (want == 3) return new ValueTag(11, vals.stream().mapToInt(Number::intValue).toArray());
        return new ValueTag(12, vals.stream().mapToLong(Number::longValue).toArray());
    }
}
