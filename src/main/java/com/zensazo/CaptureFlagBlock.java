/*
 * Declares a flag block that keeps a team number in its state and gives each placed block a
 * CaptureFlagBlockEntity holding its battle binding. Its collision shape is fixed and ignores
 * team, position and context.
 */
package com.zensazo;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Capture objective flag; TEAM holds the owning team index. */
public final class CaptureFlagBlock extends BaseEntityBlock {
  /**
   * Team values run from 0 to 4 inclusive, and new blocks start at 0.
   */
  public static final IntegerProperty TEAM = IntegerProperty.m_61631_("team", 0, 4);

  public CaptureFlagBlock() {
    super(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F).m_60955_());
    m_49959_(this.f_49792_.m_61090_().m_61124_(TEAM, 0));
  }

  protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    builder.m_61104_(TEAM);
  }

  public RenderShape m_7514_(BlockState state) {
    return RenderShape.MODEL;
  }

  public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
    // Combines a 12 by 12 base two pixels high, a centred 2-pixel pole up to the top, and a thin
    // cloth from the pole to the high-x edge between heights 9 and 15.
    return Shapes.m_83124_(m_49796_(2, 0, 2, 14, 2, 14), m_49796_(7, 2, 7, 9, 16, 9),
      m_49796_(9, 9, 7, 16, 15, 8));
  }

  public BlockEntity m_142194_(BlockPos pos, BlockState state) {
    // Each call gives a new entity with no battle or controller bound yet.
    return new CaptureFlagBlockEntity(pos, state);
  }
}
