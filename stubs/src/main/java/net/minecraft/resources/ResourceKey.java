// Stand-in for Minecraft's net.minecraft.resources.ResourceKey (not the real one): an interned (registry, location) pair, so equal keys are the same object.
package net.minecraft.resources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;

public class ResourceKey<T> {
    private static final Map<String, ResourceKey<?>> KEYS = new ConcurrentHashMap<>();
    private final ResourceLocation registry, location;
    private ResourceKey(ResourceLocation registry, ResourceLocation location) { this.registry = registry; this.location = location; }
    /** create: the key of location in the given registry. */
    @SuppressWarnings("unchecked")
    public static <T> ResourceKey<T> m_135785_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) { return (ResourceKey<T>) KEYS.computeIfAbsent(registry.location + " / " + location, k -> new ResourceKey<>(registry.location, location)); }
    /** createRegistryKey: the key naming a registry (its registry is minecraft:root). */
    @SuppressWarnings("unchecked")
    public static <T> ResourceKey<Registry<T>> m_135788_(ResourceLocation location) { return (ResourceKey<Registry<T>>) KEYS.computeIfAbsent("minecraft:root / " + location, k -> new ResourceKey<>(new ResourceLocation("minecraft", "root"), location)); }
    public ResourceLocation m_135782_() { return location; }
    @Override public String toString() { return "ResourceKey[" + registry + " / " + location + "]"; }
}
