// Stand-in for Minecraft's Items (not the real one): the vanilla items the mod names, plus AIR for empty stacks and the 16 dyes (minecraft:red_dye ...).
package net.minecraft.world.item;

public class Items {
    public static final Item AIR = new Item(new Item.Properties());
    public static Item f_42749_ = new Item(new Item.Properties());
    public static Item f_42518_ = new Item(new Item.Properties());
    public static Item f_42587_ = new Item(new Item.Properties());
    static { for (DyeColor c : DyeColor.values()) net.minecraftforge.registries.ForgeRegistries.ITEMS.register(new net.minecraft.resources.ResourceLocation("minecraft", c.name().toLowerCase(java.util.Locale.ROOT) + "_dye"), new DyeItem(c, new Item.Properties())); }
}
