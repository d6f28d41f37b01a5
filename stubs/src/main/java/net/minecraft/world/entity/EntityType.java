// Stand-in for Minecraft's EntityType (not the real one): factory and size of a kind of entity (its id is its registry key); creates entities and loads them from NBT by "id".
package net.minecraft.world.entity;

import java.util.function.*;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.Level;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    public static EntityType<ArmorStand> f_20529_ = EntityType.Builder.<ArmorStand>m_20704_(ArmorStand::new, MobCategory.MISC).m_20699_(0.5f, 1.975f).m_20712_("armor_stand");
    private final EntityFactory<T> factory;
    final EntityDimensions dimensions;
    private EntityType(EntityFactory<T> factory, EntityDimensions dimensions) { this.factory = factory; this.dimensions = dimensions; }
    public T m_20615_(Level level) { return factory.m_20721_(this, level); }
    public static ResourceLocation m_20613_(EntityType<?> type) { return ForgeRegistries.ENTITY_TYPES.getKey(type); }
    public static Entity m_20645_(CompoundTag tag, Level level, Function<Entity, Entity> onLoaded) {
        EntityType<?> type = tag.m_128441_("id") ? ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(tag.m_128461_("id"))) : null;
        if (type == null) return null;
        Entity entity = type.m_20615_(level);
        entity.m_20258_(tag);
        return onLoaded.apply(entity);
    }
public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6f, 1.8f);
        private Builder(EntityFactory<T> factory) { this.factory = factory; }
        /**
         * The category here, and the tracking range and update interval below, are dropped, while
         * Minecraft's builder keeps them on the built type.
         */
        public static <T extends Entity> EntityType.Builder<T> m_20704_(EntityType.EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory); }
        public EntityType.Builder<T> m_20699_(float width, float height) { dimensions = EntityDimensions.m_20395_(width, height); return this; }
        public EntityType.Builder<T> m_20702_(int range) { return this; }
        public EntityType.Builder<T> m_20717_(int interval) { return this; }
        public EntityType<T> m_20712_(String id) { return new EntityType<>(factory, dimensions); }
}
public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
}
}
