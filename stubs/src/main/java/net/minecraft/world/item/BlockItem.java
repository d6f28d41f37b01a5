// Stand-in for Minecraft's BlockItem (not the real one): places its block with the state from getStateForPlacement, calls setPlacedBy and uses up one item in survival; no sounds or block-entity NBT.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class BlockItem extends Item {
    private final Block block;
    public BlockItem(Block block, Item.Properties properties) { super(properties); this.block = block; }
    @Override public InteractionResult m_6225_(UseOnContext context) {
        BlockPlaceContext place = new BlockPlaceContext(context);
        if (!place.canPlace()) return InteractionResult.FAIL;
        BlockState state = block.m_5573_(place);
        Level level = place.m_43725_();
        BlockPos pos = place.m_8083_();
        if (state == null) return InteractionResult.FAIL;
        // Only alive living entities block placement and canSurvive is not checked; the public
        // class uses isUnobstructed and canSurvive.
        for (AABB box : state.m_60812_(level, pos).m_83299_())
            if (!level.m_6443_(LivingEntity.class, box.m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()), LivingEntity::isAlive).isEmpty()) return InteractionResult.FAIL;
        if (!level.m_7731_(pos, state, 11)) return InteractionResult.FAIL;
        Player player = place.m_43723_();
        block.m_6402_(level, pos, level.m_8055_(pos), player, place.m_43722_());
        if (!player.m_150110_().f_35937_) place.m_43722_().m_41774_(1);
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
