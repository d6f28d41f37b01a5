// Stand-in for Minecraft's Items (not the real one): the vanilla items the mod names, plus AIR for empty stacks.
package net.minecraft.world.item;

public class Items {
    public static final Item AIR = new Item(new Item.Properties());
    public static Item f_42749_ = new Item(new Item.Properties());
    public static Item f_42518_ = new Item(new Item.Properties());
    public static Item f_42587_ = new Item(new Item.Properties());
}
