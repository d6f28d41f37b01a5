// Stand-in for Forge's IForgeRegistry (not the real one): a name <-> value map filled at boot; no ids, tags, aliases or sync.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    void register(ResourceLocation key, V value);
    V getValue(ResourceLocation key);
    ResourceLocation getKey(V value);
}
