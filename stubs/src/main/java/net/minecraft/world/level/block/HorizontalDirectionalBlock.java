// Stand-in for Minecraft's HorizontalDirectionalBlock (not the real one): a block facing one of the four horizontal directions.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public abstract class HorizontalDirectionalBlock extends Block {
    protected HorizontalDirectionalBlock(BlockBehaviour.Properties properties) { super(properties); }
    public static final DirectionProperty f_54117_ = new DirectionProperty("facing", Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);
}
