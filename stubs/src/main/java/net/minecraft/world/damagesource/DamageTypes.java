// Stand-in for Minecraft's DamageTypes (not the real one): the damage type keys the mod names.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;

public interface DamageTypes {
    public static final ResourceKey<DamageType> f_268612_ = DamageSource.key("in_wall");
}
