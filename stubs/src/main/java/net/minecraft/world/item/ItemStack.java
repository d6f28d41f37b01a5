// Stand-in for Minecraft's ItemStack (not the real one): item, count and NBT tag; not saved as NBT (nothing saves stacks); no capabilities or components.
package net.minecraft.world.item;

import java.util.Objects;
import net.minecraft.nbt.CompoundTag;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    private final Item item;
    private int count;
    private CompoundTag tag;
    public ItemStack(Item item) { this(item, 1); }
    public ItemStack(Item item, int count) { this.item = item; this.count = count; }
    public Item m_41720_() { return isEmpty() ? Items.AIR : item; }
    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { if (this != EMPTY) this.count = count; }
    public void grow(int amount) { setCount(count + amount); }
    public void m_41774_(int amount) { grow(-amount); }
    public int getMaxStackSize() { return isEmpty() ? 64 : item.getMaxStackSize(); }
    public ItemStack copy() { if (isEmpty()) return EMPTY; ItemStack c = new ItemStack(item, count); if (tag != null) c.tag = tag.m_6426_(); return c; }
    public boolean sameItemSameTags(ItemStack other) { return m_41720_() == other.m_41720_() && Objects.equals(tag, other.tag); }
    public boolean m_41782_() { return !isEmpty() && tag != null && !tag.m_128456_(); }
    public CompoundTag m_41783_() { return tag; }
    public CompoundTag m_41784_() { if (tag == null) tag = new CompoundTag(); return tag; }
    public boolean m_150930_(Item item) { return m_41720_() == item; }
    /**
     * Minecraft's ItemStack prints only the count and the item, so an empty stack shows as "0
     * air". This stub prints "empty" for an empty stack and adds the tag when there is one.
     */
    @Override public String toString() { return isEmpty() ? "empty" : getCount() + " " + item + (m_41782_() ? tag.toString() : ""); }
}
