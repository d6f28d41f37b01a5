// Stand-in for Minecraft's StateDefinition (not the real one): every combination of an owner's property values, one state each.
package net.minecraft.world.level.block.state;

import java.util.*;
import java.util.function.BiFunction;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S extends StateHolder<O, S>> {
    private final List<S> states;
    private StateDefinition(List<S> states) { this.states = states; }
    public S m_61090_() { return states.get(0); }
public static class Builder<O, S extends StateHolder<O, S>> {
        private final O owner; private final Map<String, Property<?>> properties = new LinkedHashMap<>();
        public Builder(O owner) { this.owner = owner; }
        public StateDefinition.Builder<O, S> m_61104_(Property<?>... properties) {
            for (Property<?> p : properties) if (this.properties.putIfAbsent(p.getName(), p) != null) throw new IllegalArgumentException(owner + " has duplicate property " + p);
            return this;
        }
        /** Makes every state with the factory (owner, property values). */
        public StateDefinition<O, S> create(BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
            List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>(List.of(Map.of()));
            for (Property<?> p : properties.values()) {
                List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
                for (var m : combos) for (Comparable<?> v : p.getPossibleValues()) { var n = new HashMap<>(m); n.put(p, v); next.add(n); }
                combos = next;
            }
            Map<Map<Property<?>, Comparable<?>>, S> all = new HashMap<>(); List<S> states = new ArrayList<>();
            for (var m : combos) { S s = factory.apply(owner, m); s.siblings = all; all.put(s.values, s); states.add(s); }
            return new StateDefinition<>(List.copyOf(states));
        }
}
}
