// Stand-in for Minecraft's numeric and array tags (ByteTag .. DoubleTag, IntArrayTag, LongArrayTag; not the real ones): one class keyed by the type id.
package net.minecraft.nbt;

import java.util.*;

final class ValueTag implements Tag {
    final byte type; final Object v;
    ValueTag(int type, Object v) { this.type = (byte) type; this.v = v; }
    @Override public byte m_7060_() { return type; }
    @Override public ValueTag m_6426_() {
        return switch (type) { case 11 -> new ValueTag(11, ((int[]) v).clone()); case 12 -> new ValueTag(12, ((long[]) v).clone()); default -> this; };
    }
    boolean numeric() { return type >= 1 && type <= 6; }
    // vanilla's conversions: floats and doubles floor to whole numbers, longs cut to their low bits
    int asInt() { return type >= 5 ? (int) Math.floor(((Number) v).doubleValue()) : ((Number) v).intValue(); }
    long asLong() { return type >= 5 ? (long) Math.floor(((Number) v).doubleValue()) : ((Number) v).longValue(); }
    @Override public String toString() {
        return switch (type) {
            case 1 -> v + "b"; case 2 -> v + "s"; case 3 -> v.toString(); case 4 -> v + "L"; case 5 -> v + "f"; case 6 -> v + "d";
            case 11 -> { StringJoiner j = new StringJoiner(",", "[I;", "]"); for (int i : (int[]) v) j.add(String.valueOf(i)); yield j.toString(); }
            default -> { StringJoiner j = new StringJoiner(",", "[L;", "]"); for (long l : (long[]) v) j.add(l + "L"); yield j.toString(); }
        };
    }
    @Override public boolean equals(Object o) { return o instanceof ValueTag t && t.type == type && Objects.deepEquals(t.v, v); }
    @Override public int hashCode() { return Arrays.deepHashCode(new Object[]{v}) * 31 + type; }
}
