// Stand-in for Minecraft's Blocks (not the real one): the few vanilla blocks the world and the host use, registered under minecraft: names.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

public class Blocks {
    /** Air and water: no shape. */
    private static class Empty extends Block {
        Empty() { super(Properties.m_284310_()); }
        public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return Shapes.m_83040_(); }
    }
    /**
     * Only these four vanilla blocks are registered, while the real Blocks holds every vanilla
     * block.
     */
    public static final Block f_50016_ = add("air", new Empty()), f_49990_ = add("water", new Empty()),
        STONE = add("stone", new Block(Properties.m_284310_())),
        REDSTONE_BLOCK = add("redstone_block", new Block(Properties.m_284310_()) {
            public boolean isSignalSource(BlockState state) { return true; }
        });
    private static Block add(String name, Block block) { ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", name), block); return block; }
}
