// Stand-in for Minecraft's StateHolder (not the real one): an owner with one value per property; setValue returns the sibling state.
package net.minecraft.world.level.block.state;

import java.util.*;
import java.util.stream.Collectors;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class StateHolder<O, S> {
    protected final O owner; final Map<Property<?>, Comparable<?>> values; Map<Map<Property<?>, Comparable<?>>, S> siblings;
    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values) { this.owner = owner; this.values = Map.copyOf(values); }
    public <T extends Comparable<T>, V extends T> S m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        if (!property.getPossibleValues().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        Map<Property<?>, Comparable<?>> m = new HashMap<>(values); m.put(property, value); return siblings.get(m);
    }
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return (T) v;
    }
    public boolean equals(Object o) { return o instanceof StateHolder<?, ?> s && s.owner == owner && s.values.equals(values); }
    public int hashCode() { return System.identityHashCode(owner) * 31 + values.hashCode(); }
    public String toString() {
        return owner + (values.isEmpty() ? "" : values.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).sorted().collect(Collectors.joining(",", "[", "]")));
    }
}
