// Stand-in for Minecraft's net.minecraft.nbt.CollectionTag (not the real one): the list-like tag base; only ListTag uses it here (arrays are plain values).
package net.minecraft.nbt;

import java.util.AbstractList;

public abstract class CollectionTag<T extends Tag> extends AbstractList<T> implements Tag {
}
