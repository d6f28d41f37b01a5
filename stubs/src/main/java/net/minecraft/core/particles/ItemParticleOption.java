// Stand-in for Minecraft's ItemParticleOption (not the real one): an item-shaped particle.
package net.minecraft.core.particles;

import net.minecraft.world.item.ItemStack;

public class ItemParticleOption implements ParticleOptions {
    private final ParticleType<ItemParticleOption> type; private final ItemStack stack;
    public ItemParticleOption(ParticleType<ItemParticleOption> type, ItemStack stack) { this.type = type; this.stack = stack; }
    public String toString() { return type + " " + stack; }
}
