// Stand-in for Minecraft's StateHolder (not the real one): an owner with one value per property; setValue returns the sibling state (each state is made once, so equal means same).
package net.minecraft.world.level.block.state;

import java.util.*;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class StateHolder<O, S> {
    protected final O owner; final Map<Property<?>, Comparable<?>> values; Map<Map<Property<?>, Comparable<?>>, S> siblings;
    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values) { this.owner = owner; this.values = values; }
    public <T extends Comparable<T>, V extends T> S m_61124_(Property<T> property, V value) { Map<Property<?>, Comparable<?>> m = new HashMap<>(values); m.put(property, value); return siblings.get(m); }
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) { return (T) values.get(property); }
}
