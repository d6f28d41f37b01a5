// Stand-in for Minecraft's net.minecraft.nbt.ListTag (not the real one): a list of tags that all share one type, as vanilla enforces.
package net.minecraft.nbt;

import java.util.*;

/**
 * Equality is AbstractList's here, so any java.util.List holding equal tags in order equals a
 * ListTag, unlike Minecraft, where only another ListTag can.
 */
public class ListTag extends CollectionTag<Tag> {
    private final List<Tag> list = new ArrayList<>();
    byte type;
    public ListTag() { }
    @Override public byte m_7060_() { return 9; }
    public CompoundTag m_128728_(int i) { return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag(); }
    public ListTag m_6426_() { ListTag t = new ListTag(); t.type = type; for (Tag e : list) t.list.add(e.m_6426_()); return t; }
    public String m_128778_(int i) { if (i < 0 || i >= list.size()) return ""; Tag t = list.get(i); return t.m_7060_() == TAG_STRING ? t.m_7916_() : t.toString(); }
    public boolean add(Tag tag) { add(list.size(), tag); return true; }
    @Override public void add(int i, Tag tag) { check(tag); list.add(i, tag); }
    @Override public Tag set(int i, Tag tag) { check(tag); return list.set(i, tag); }
    @Override public Tag remove(int i) { Tag t = list.remove(i); if (list.isEmpty()) type = 0; return t; }
    private void check(Tag tag) {
        if (type == 0) type = tag.m_7060_();
        else if (type != tag.m_7060_()) throw new UnsupportedOperationException("Trying to add tag of type " + tag.m_7060_() + " to list of " + type);
    }
    public int size() { return list.size(); }
    public Tag get(int i) { return list.get(i); }
    @Override public String toString() { StringJoiner j = new StringJoiner(",", "[", "]"); for (Tag t : list) j.add(t.toString()); return j.toString(); }
}
