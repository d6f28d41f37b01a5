// Stand-in for Minecraft's SavedData (not the real one): data kept with a level; marked dirty when changed, never written to disk.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    private boolean dirty;
    public SavedData() { }
    public void m_77762_() { dirty = true; }
    public abstract CompoundTag m_7176_(CompoundTag tag);
}
