// Stand-in for Minecraft's StateDefinition (not the real one): every combination of an owner's property values, one state each.
package net.minecraft.world.level.block.state;

import java.util.*;
import java.util.function.BiFunction;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S extends StateHolder<O, S>> {
    private final S first;
    private StateDefinition(S first) { this.first = first; }
    public S m_61090_() { return first; }
public static class Builder<O, S extends StateHolder<O, S>> {
        private final O owner; private final List<Property<?>> properties = new ArrayList<>();
        public Builder(O owner) { this.owner = owner; }
        /**
         * Unlike Minecraft, which throws for a property whose name is already added or not valid,
         * this stub adds every property it is given without a check.
         */
        public StateDefinition.Builder<O, S> m_61104_(Property<?>... properties) { this.properties.addAll(List.of(properties)); return this; }
        /** Makes every state with the factory (owner, property values). */
        public StateDefinition<O, S> create(BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
            List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>(List.of(Map.of()));
            for (Property<?> p : properties) {
                List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
                for (var m : combos) for (Comparable<?> v : p.getPossibleValues()) { var n = new HashMap<>(m); n.put(p, v); next.add(n); }
                combos = next;
            }
            Map<Map<Property<?>, Comparable<?>>, S> all = new HashMap<>(); S first = null;
            for (var m : combos) { S s = factory.apply(owner, m); s.siblings = all; all.put(s.values, s); if (first == null) first = s; }
            return new StateDefinition<>(first);
        }
}
}
