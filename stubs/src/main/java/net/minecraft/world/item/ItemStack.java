// Stand-in for Minecraft's ItemStack (not the real one): item, count and NBT tag; saved as {id, Count, tag}; no capabilities or components.
package net.minecraft.world.item;

import java.util.Objects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    private final Item item;
    private int count;
    private CompoundTag tag;
    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(ItemLike item, int count) { this.item = item == null ? null : item.m_5456_(); this.count = count; }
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
    public void m_41751_(CompoundTag tag) { this.tag = tag; }
    public boolean m_150930_(Item item) { return m_41720_() == item; }
    /** Writes {id, Count, tag}; the id comes from the item registry. */
    public CompoundTag save(CompoundTag out) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(m_41720_());
        out.m_128359_("id", key == null ? "minecraft:air" : key.toString());
        out.m_128405_("Count", getCount());
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }
    public static ItemStack of(CompoundTag in) {
        String id = in.m_128461_("id");
        int i = id.indexOf(':');
        Item item = ForgeRegistries.ITEMS.getValue(i < 0 ? new ResourceLocation("minecraft", id) : new ResourceLocation(id.substring(0, i), id.substring(i + 1)));
        if (item == null) return EMPTY;
        ItemStack stack = new ItemStack(item, in.m_128451_("Count"));
        if (in.m_128441_("tag")) stack.tag = in.m_128469_("tag").m_6426_();
        return stack;
    }
    @Override public String toString() { return isEmpty() ? "empty" : getCount() + " " + item + (m_41782_() ? tag.toString() : ""); }
}
