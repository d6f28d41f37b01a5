// Stand-in for Minecraft's AttributeSupplier (not the real one): base values per attribute, from which each living entity makes its instances.
package net.minecraft.world.entity.ai.attributes;

import java.util.*;

public class AttributeSupplier {
    private final Map<Attribute, Double> values;
    private AttributeSupplier(Map<Attribute, Double> values) { this.values = Map.copyOf(values); }
    /** A fresh instance per attribute, at its base value. */
    public Map<Attribute, AttributeInstance> createInstances() {
        Map<Attribute, AttributeInstance> map = new LinkedHashMap<>();
        values.forEach((a, v) -> map.put(a, new AttributeInstance(a, v)));
        return map;
    }
public static class Builder {
        private final Map<Attribute, Double> values = new LinkedHashMap<>();
        /**
         * Adding after build still works in this stub, unlike Minecraft, whose builder then throws
         * UnsupportedOperationException.
         */
        public AttributeSupplier.Builder m_22268_(Attribute attribute, double value) { values.put(attribute, value); return this; }
        public AttributeSupplier m_22265_() { return new AttributeSupplier(values); }
}
}
