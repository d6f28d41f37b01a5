// Stand-in for Minecraft's BlockEntityType (not the real one): a block entity factory and the blocks it is valid for.
package net.minecraft.world.level.block.entity;

import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.Block;

public class BlockEntityType<T extends BlockEntity> {
    private final BlockEntitySupplier<? extends T> factory; private final Set<Block> blocks;
    private BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> blocks) { this.factory = factory; this.blocks = blocks; }
    /** A new block entity of this type at pos, or null when the state's block is not one of this type's. */
    public T create(BlockPos pos, BlockState state) { return blocks.contains(state.getBlock()) ? factory.m_155267_(pos, state) : null; }
public static class Builder<T extends BlockEntity> {
        private final BlockEntitySupplier<? extends T> factory; private final Set<Block> blocks;
        private Builder(BlockEntitySupplier<? extends T> factory, Set<Block> blocks) { this.factory = factory; this.blocks = blocks; }
        public static <T extends BlockEntity> BlockEntityType.Builder<T> m_155273_(BlockEntityType.BlockEntitySupplier<? extends T> factory, Block... blocks) { return new Builder<>(factory, Set.of(blocks)); }
        public BlockEntityType<T> m_58966_(Object dataFixerType) { return new BlockEntityType<>(factory, blocks); }
}
public interface BlockEntitySupplier<T extends BlockEntity> {
        T m_155267_(BlockPos pos, BlockState state);
}
}
