// Stand-in for Minecraft's ItemLike (not the real one): something that has an item form (an item is its own).
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    default Item m_5456_() { return this instanceof Item item ? item : null; }
}
