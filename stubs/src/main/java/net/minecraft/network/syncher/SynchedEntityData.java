// Stand-in for Minecraft's SynchedEntityData (not the real one): a per-entity value table; set() of a changed value calls the entity's onSyncedDataUpdated. No network: the client sees the same entity object.
package net.minecraft.network.syncher;

import java.util.*;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static int nextId;
    private final Entity entity;
    private final Map<EntityDataAccessor<?>, Object> values = new HashMap<>();
    public SynchedEntityData(Entity entity) { this.entity = entity; }
    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) { return new EntityDataAccessor<>(nextId++, serializer); }
    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        if (!values.containsKey(key)) throw new IllegalStateException("Entity data " + key + " was not defined for " + entity.getClass().getSimpleName());
        return (T) values.get(key);
    }
    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (values.containsKey(key)) throw new IllegalArgumentException("Duplicate " + key);
        values.put(key, value);
    }
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        if (Objects.equals(m_135370_(key), value)) return;
        values.put(key, value);
        entity.m_7350_(key);
    }
    public boolean m_285897_(EntityDataAccessor<?> key) { return values.containsKey(key); }
}
