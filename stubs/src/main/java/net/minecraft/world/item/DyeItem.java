// Stand-in for Minecraft's DyeItem (not the real one): an item carrying a dye colour; sheep and sign dyeing left out.
package net.minecraft.world.item;

public class DyeItem extends Item {
    private final DyeColor color;
    public DyeItem(DyeColor color, Item.Properties properties) { super(properties); this.color = color; }
    public DyeColor m_41089_() { return color; }
}
