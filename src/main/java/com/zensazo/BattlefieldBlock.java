/*
 * Defines a horizontal-facing block whose style string sets its light level and its collision
 * shape. The shape is built from pixel boxes for a north-facing block, then turned a quarter at a
 * time to match the stored facing, which placement, rotation and mirroring keep in the state.
 */
package com.zensazo;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Directional battlefield tile pieces (trench and airfield styles) with shaped collision. */
public final class BattlefieldBlock extends HorizontalDirectionalBlock {
  /**
   * Compared both exactly and by the "trench" prefix; any other style gets only the floor slab.
   */
  private final String style;

  public BattlefieldBlock(String style) {
    // The light function gives 14 only for "airfield_light" and 0 for every other style.
    super(BlockBehaviour.Properties.m_284310_().m_60978_(1.6F).m_60918_(SoundType.f_56742_).m_60955_()
      .m_60953_(state -> style.equals("airfield_light") ? 14 : 0));
    this.style = style;
    m_49959_(this.f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH));
  }

  protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    builder.m_61104_(f_54117_);
  }

  public BlockState m_5573_(BlockPlaceContext context) {
    // The placed facing comes from the context's direction passed through m_122424_, not copied
    // straight.
    return m_49966_().m_61124_(f_54117_, context.m_8125_().m_122424_());
  }

  public BlockState m_6843_(BlockState state, Rotation rotation) {
    return state.m_61124_(f_54117_, rotation.m_55954_(state.m_61143_(f_54117_)));
  }

  public BlockState m_6943_(BlockState state, Mirror mirror) {
    return state.m_60717_(mirror.m_54846_(state.m_61143_(f_54117_)));
  }

  @Override
  public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
    // Every style starts from a full-footprint floor one pixel high.
    VoxelShape shape = m_49796_(0D, 0D, 0D, 16D, 1D, 16D);
    if (style.startsWith("trench")) {
      // Every trench style except the cross gets a 3-pixel wall on the low-x side; straight and
      // step add the high-x side, corner the low-z side, and step a 4-wide, 6-high ledge.
      if (!style.equals("trench_cross")) shape = Shapes.m_83110_(shape, m_49796_(0D, 1D, 0D, 3D, 16D, 16D));
      if (style.equals("trench_straight") || style.equals("trench_step"))
        shape = Shapes.m_83110_(shape, m_49796_(13D, 1D, 0D, 16D, 16D, 16D));
      if (style.equals("trench_corner"))
        shape = Shapes.m_83110_(shape, m_49796_(0D, 1D, 0D, 16D, 16D, 3D));
      if (style.equals("trench_step"))
        shape = Shapes.m_83110_(shape, m_49796_(3D, 1D, 0D, 7D, 7D, 16D));
    } else if (style.equals("airfield_light")) {
      // Returned at once, so the light's small centred box never turns with facing.
      return m_49796_(5D, 0D, 5D, 11D, 5D, 11D);
    }
    // NORTH and any unlisted value mean no turn.
    int quarterTurns = switch (state.m_61143_(f_54117_)) {
      case EAST -> 1;
      case SOUTH -> 2;
      case WEST -> 3;
      default -> 0;
    };
    for (int i = 0; i < quarterTurns; i++) {
      VoxelShape rotated = Shapes.m_83040_();
      // Boxes come back in block units, hence 1D minus; each (x1,y1,z1,x2,y2,z2) becomes
      // (1-z2,y1,x1,1-z1,y2,x2), so the low-x wall spanning x 0 to 0.1875 becomes full width in x
      // and 0 to 0.1875 in z.
      for (AABB box : shape.m_83299_())
        rotated = Shapes.m_83110_(rotated,
          Shapes.m_83048_(1D - box.f_82293_, box.f_82289_, box.f_82288_, 1D - box.f_82290_,
            box.f_82292_, box.f_82291_));
      shape = rotated;
    }
    return shape;
  }
}
