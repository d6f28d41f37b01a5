// Stand-in for Minecraft's CreativeModeTab (not the real one): only the builder's shape; the host has no creative inventory, so title, icon and items are not kept.
package net.minecraft.world.item;

import java.util.function.*;
import net.minecraft.network.chat.Component;

public class CreativeModeTab {
    public static CreativeModeTab.Builder builder() { return new Builder(); }
public static class Builder {
        public CreativeModeTab.Builder m_257941_(Component title) { return this; }
        public CreativeModeTab.Builder m_257737_(Supplier<ItemStack> icon) { return this; }
        public CreativeModeTab.Builder m_257501_(CreativeModeTab.DisplayItemsGenerator generator) { return this; }
        public CreativeModeTab m_257652_() { return new CreativeModeTab(); }
}
public interface DisplayItemsGenerator {
        void m_257865_(CreativeModeTab.ItemDisplayParameters params, CreativeModeTab.Output output);
}
public static class ItemDisplayParameters { }
public interface Output {
        void m_246326_(Item item);
}
}
