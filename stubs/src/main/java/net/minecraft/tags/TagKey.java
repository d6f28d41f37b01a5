// Stand-in for Minecraft's TagKey (not the real one): the name of a tag; membership is answered by the tagged things.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

public class TagKey<T> {
    private final ResourceLocation location;
    TagKey(ResourceLocation location) { this.location = location; }
    public String toString() { return "TagKey[" + location + "]"; }
}
