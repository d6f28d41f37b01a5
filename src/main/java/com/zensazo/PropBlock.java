/*
 * A decorative block with one flag, barricade, that picks one of two sound types when the block
 * properties are built and one of two fixed boxes as its shape.
 */
package com.zensazo;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class PropBlock extends Block {
    /**
     * Set once in the constructor and read by the shape override on every call.
     */
    private final boolean barricade;

    public PropBlock(boolean barricade) {
        super(BlockBehaviour.Properties.m_284310_()
                .m_60978_(1.2F).m_60918_(barricade ? SoundType.f_56736_ : SoundType.f_56745_).m_60955_());
        this.barricade = barricade;
    }

    /**
     * The result ignores state, level, position and context, so every placement of one variant
     * gets the same box.
     */
    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Barricades are tall, thin walls; other props are low and wide.
        return barricade ? Block.m_49796_(0, 0, 5, 16, 13, 11) : Block.m_49796_(0, 0, 3, 16, 8, 13);
    }
}
