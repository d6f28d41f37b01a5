// Stand-in for Minecraft's DimensionDataStorage (not the real one): a level's saved data by name, kept in memory (no files).
package net.minecraft.world.level.storage;

import java.util.*;
import java.util.function.*;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.nbt.CompoundTag;

public class DimensionDataStorage {
    private final Map<String, SavedData> data = new HashMap<>();
    /** computeIfAbsent: the kept data of that name, else a new one from the factory (there are no files to load with the loader). */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> loader, Supplier<T> factory, String name) { return (T) data.computeIfAbsent(name, n -> factory.get()); }
}
