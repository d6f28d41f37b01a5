// Stand-in for Minecraft's DirectionProperty (not the real one): a block state property over some directions.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import net.minecraft.core.Direction;

public class DirectionProperty extends Property<Direction> {
    public DirectionProperty(String name, Direction... values) { super(name, List.of(values)); }
}
