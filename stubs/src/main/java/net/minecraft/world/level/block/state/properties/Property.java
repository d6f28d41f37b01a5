// Stand-in for Minecraft's Property (not the real one): a block state property with its list of possible values (its name is not kept).
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public abstract class Property<T extends Comparable<T>> {
    private final List<T> values;
    protected Property(String name, List<T> values) { this.values = values; }
    public List<T> getPossibleValues() { return values; }
}
