// Stand-in for Minecraft's CreativeModeTab (not the real one): keeps its title, icon and display-items generator; the host has no creative inventory to show them.
package net.minecraft.world.item;

import java.util.*;
import java.util.function.*;
import net.minecraft.world.level.ItemLike;
import net.minecraft.network.chat.Component;

public class CreativeModeTab {
    private final Component title;
    private final Supplier<ItemStack> icon;
    private final DisplayItemsGenerator generator;
    private CreativeModeTab(Builder b) { title = b.title; icon = b.icon; generator = b.generator; }
    public static CreativeModeTab.Builder builder() { return new Builder(); }
public static class Builder {
        private Component title;
        private Supplier<ItemStack> icon;
        private DisplayItemsGenerator generator;
        public CreativeModeTab.Builder m_257941_(Component title) { this.title = title; return this; }
        public CreativeModeTab.Builder m_257737_(Supplier<ItemStack> icon) { this.icon = icon; return this; }
        public CreativeModeTab.Builder m_257501_(CreativeModeTab.DisplayItemsGenerator generator) { this.generator = generator; return this; }
        public CreativeModeTab m_257652_() { return new CreativeModeTab(this); }
}
public interface DisplayItemsGenerator {
        void m_257865_(CreativeModeTab.ItemDisplayParameters params, CreativeModeTab.Output output);
}
public static class ItemDisplayParameters {
}
public interface Output {
        void accept(ItemStack stack);
        default void m_246326_(ItemLike item) { accept(new ItemStack(item)); }
}
}
