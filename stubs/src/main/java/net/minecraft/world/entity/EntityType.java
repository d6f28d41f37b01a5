// Stand-in for Minecraft's EntityType (not the real one): factory, size and id of a kind of entity; creates entities and loads them from NBT by "id".
package net.minecraft.world.entity;

import java.util.function.*;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.Level;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    public static EntityType<ArmorStand> f_20529_ = EntityType.Builder.<ArmorStand>m_20704_(ArmorStand::new, MobCategory.MISC).m_20699_(0.5f, 1.975f).m_20702_(10).m_20712_("armor_stand");
    private final EntityFactory<T> factory;
    final EntityDimensions dimensions;
    final boolean serialize;
    private final String id;
    private EntityType(EntityFactory<T> factory, EntityDimensions dimensions, boolean serialize, String id) { this.factory = factory; this.dimensions = dimensions; this.serialize = serialize; this.id = id; }
    public T m_20615_(Level level) { return factory.m_20721_(this, level); }
    static ResourceLocation location(String id) {
        int i = id.indexOf(':');
        return i < 0 ? new ResourceLocation("minecraft", id) : new ResourceLocation(id.substring(0, i), id.substring(i + 1));
    }
    public static ResourceLocation m_20613_(EntityType<?> type) {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES == null ? null : ForgeRegistries.ENTITY_TYPES.getKey(type);
        return key != null ? key : location(type.id);
    }
    public static Entity m_20645_(CompoundTag tag, Level level, Function<Entity, Entity> onLoaded) {
        EntityType<?> type = tag.m_128441_("id") ? ForgeRegistries.ENTITY_TYPES.getValue(location(tag.m_128461_("id"))) : null;
        Entity entity = type == null ? null : type.m_20615_(level);
        if (entity == null) return null;
        entity.m_20258_(tag);
        return onLoaded.apply(entity);
    }
    @Override public String toString() { return "entity." + id; }
public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6f, 1.8f);
        private boolean serialize = true;
        private Builder(EntityFactory<T> factory) { this.factory = factory; }
        public static <T extends Entity> EntityType.Builder<T> m_20704_(EntityType.EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory); }
        public EntityType.Builder<T> m_20699_(float width, float height) { dimensions = EntityDimensions.m_20395_(width, height); return this; }
        public EntityType.Builder<T> m_20702_(int range) { return this; }
        public EntityType.Builder<T> m_20717_(int interval) { return this; }
        /** Entities of this type are never saved (players). */
        public EntityType.Builder<T> noSave() { serialize = false; return this; }
        public EntityType<T> m_20712_(String id) { return new EntityType<>(factory, dimensions, serialize, id); }
}
public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
}
}
