// Stand-in for Minecraft's DamageSource (not the real one): a damage type key with the direct and the causing entity; no tags, no death messages.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DamageSource {
    private final ResourceKey<DamageType> type;
    private final Entity direct, causing;
    public DamageSource(ResourceKey<DamageType> type, Entity direct, Entity causing) { this.type = type; this.direct = direct; this.causing = causing; }
    private static final ResourceKey<net.minecraft.core.Registry<DamageType>> REGISTRY = ResourceKey.m_135788_(new ResourceLocation("minecraft", "damage_type"));
    static ResourceKey<DamageType> key(String name) { return ResourceKey.m_135785_(REGISTRY, new ResourceLocation("minecraft", name)); }
    public Entity m_7639_() { return causing; }
    public Entity m_7640_() { return direct; }
    public boolean m_276093_(ResourceKey<DamageType> type) { return this.type == type; }
}
