// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag (not the real one): named tags with vanilla's typed get-with-default rules; toString is sorted SNBT.
package net.minecraft.nbt;

import java.util.*;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new HashMap<>();
    public CompoundTag() { }
    @Override public byte m_7060_() { return TAG_COMPOUND; }
    public CompoundTag m_6426_() { CompoundTag c = new CompoundTag(); tags.forEach((k, v) -> c.tags.put(k, v.m_6426_())); return c; }
    public UUID m_128342_(String key) {
        if (!m_128403_(key)) throw new IllegalArgumentException("Expected UUID-Tag to be of type 11, but found " + tags.get(key));
        int[] a = m_128465_(key); return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }
    public void m_128347_(String key, double value) { tags.put(key, new ValueTag(6, value)); }
    public void m_128350_(String key, float value) { tags.put(key, new ValueTag(5, value)); }
    public void m_128356_(String key, long value) { tags.put(key, new ValueTag(4, value)); }
    public void m_128359_(String key, String value) { tags.put(key, StringTag.m_129297_(value)); }
    public void m_128362_(String key, UUID u) {
        long m = u.getMostSignificantBits(), l = u.getLeastSignificantBits();
        m_128385_(key, new int[]{(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }
    public Tag m_128365_(String key, Tag value) { if (value == null) throw new IllegalArgumentException("Invalid null NBT value with key " + key); return tags.put(key, value); }
    public void m_128379_(String key, boolean value) { tags.put(key, new ValueTag(1, (byte) (value ? 1 : 0))); }
    public void m_128385_(String key, int[] value) { tags.put(key, new ValueTag(11, value)); }
    public void m_128388_(String key, long[] value) { tags.put(key, new ValueTag(12, value)); }
    public CompoundTag m_128391_(CompoundTag other) {
        other.tags.forEach((k, v) -> { if (v instanceof CompoundTag c && tags.get(k) instanceof CompoundTag mine) mine.m_128391_(c); else tags.put(k, v.m_6426_()); });
        return this;
    }
    public boolean m_128403_(String key) { return tags.get(key) instanceof ValueTag t && t.type == 11 && ((int[]) t.v).length == 4; }
    public void m_128405_(String key, int value) { tags.put(key, new ValueTag(3, value)); }
    public Tag m_128423_(String key) { return tags.get(key); }
    /** contains(key, type); type 99 matches any number. */
    public boolean m_128425_(String key, int type) { Tag t = tags.get(key); return t != null && (t.m_7060_() == type || type == 99 && t instanceof ValueTag v && v.numeric()); }
    public ListTag m_128437_(String key, int elementType) { return tags.get(key) instanceof ListTag l && (l.isEmpty() || l.type == elementType) ? l : new ListTag(); }
    public boolean m_128441_(String key) { return tags.containsKey(key); }
    private ValueTag num(String key) { return tags.get(key) instanceof ValueTag v && v.numeric() ? v : null; }
    public int m_128451_(String key) { ValueTag v = num(key); return v == null ? 0 : v.asInt(); }
    public long m_128454_(String key) { ValueTag v = num(key); return v == null ? 0 : v.asLong(); }
    public boolean m_128456_() { return tags.isEmpty(); }
    public float m_128457_(String key) { ValueTag v = num(key); return v == null ? 0 : ((Number) v.v).floatValue(); }
    public double m_128459_(String key) { ValueTag v = num(key); return v == null ? 0 : ((Number) v.v).doubleValue(); }
    public String m_128461_(String key) { Tag t = tags.get(key); return t instanceof StringTag ? t.m_7916_() : ""; }
    public int[] m_128465_(String key) { return tags.get(key) instanceof ValueTag v && v.type == 11 ? (int[]) v.v : new int[0]; }
    public long[] m_128467_(String key) { return tags.get(key) instanceof ValueTag v && v.type == 12 ? (long[]) v.v : new long[0]; }
    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }
    public boolean m_128471_(String key) { ValueTag v = num(key); return v != null && (byte) v.asInt() != 0; }
    public void m_128473_(String key) { tags.remove(key); }
    @Override public String toString() {
        StringJoiner j = new StringJoiner(",", "{", "}");
        for (String k : new TreeSet<>(tags.keySet())) j.add((k.matches("[A-Za-z0-9._+-]+") ? k : StringTag.quote(k)) + ":" + tags.get(k));
        return j.toString();
    }
    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
}
