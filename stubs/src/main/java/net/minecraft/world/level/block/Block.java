// Stand-in for Minecraft's Block (not the real one): a block type with its state definition and default state.
package net.minecraft.world.level.block;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour {
    protected StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultState;
    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        var builder = new StateDefinition.Builder<Block, BlockState>(this);
        m_7926_(builder);
        f_49792_ = builder.create(BlockState::new);
        defaultState = f_49792_.m_61090_();
    }
    protected final void m_49959_(BlockState state) { defaultState = state; }
    public final BlockState m_49966_() { return defaultState; }
    /** A box in sixteenths of a block. */
    public static VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) { return Shapes.m_83048_(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16); }
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { }
    public BlockState m_5573_(BlockPlaceContext context) { return m_49966_(); }
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) { }
}
