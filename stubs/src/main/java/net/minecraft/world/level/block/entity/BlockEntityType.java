// Stand-in for Minecraft's BlockEntityType (not the real one): a block entity type known by identity; blocks make their block entities themselves (newBlockEntity), so the factory and valid blocks are not kept.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.Block;

public class BlockEntityType<T extends BlockEntity> {
public static class Builder<T extends BlockEntity> {
        public static <T extends BlockEntity> BlockEntityType.Builder<T> m_155273_(BlockEntityType.BlockEntitySupplier<? extends T> factory, Block... blocks) { return new Builder<>(); }
        public BlockEntityType<T> m_58966_(Object dataFixerType) { return new BlockEntityType<>(); }
}
public interface BlockEntitySupplier<T extends BlockEntity> {
        T m_155267_(BlockPos pos, BlockState state);
}
}
