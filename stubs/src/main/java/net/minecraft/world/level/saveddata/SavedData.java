// Stand-in for Minecraft's SavedData (not the real one): data kept with a level, never written to disk (so setDirty does nothing).
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    public void m_77762_() { }
    public abstract CompoundTag m_7176_(CompoundTag tag);
}
