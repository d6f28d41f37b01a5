/*
 * Defines the controller block: it keeps a boolean POWERED state and, where level.f_46443_ is
 * false, links its BattleControllerBlockEntity to whoever places it. A right-click opens that
 * entity's screen only for players allowed to edit it. A neighbour update calls start() when
 * POWERED turns from false to true. The block entity is made by m_142194_ and driven by the ticker
 * from m_142354_.
 */
package com.zensazo;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

public class BattleControllerBlock extends BaseEntityBlock {
    /**
     * Holds the last result of level.m_276867_(pos) seen by the neighbour update, so a change
     * between updates can be caught as an edge.
     */
    public static final BooleanProperty POWERED = BooleanProperty.m_61465_("powered");

    public BattleControllerBlock() {
        super(BlockBehaviour.Properties.m_284310_().m_60978_(2.0f).m_60918_(SoundType.f_56743_));
        // New blocks start with POWERED false, so the first neighbour update that reads true
        // counts as a rising edge and starts the controller.
        m_49959_(f_49792_.m_61090_().m_61124_(POWERED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // POWERED must be declared here, or the state could not carry it and setting it in the
        // constructor or the neighbour update would fail.
        builder.m_61104_(POWERED);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new BattleControllerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // There is no ticker when level.f_46443_ is true. Otherwise m_152132_ returns the lambda
        // only when type matches CONTROLLER_ENTITY, and the lambda passes each tick on to the
        // entity's tick().
        return level.f_46443_ ? null : m_152132_(type, ZensaZo.CONTROLLER_ENTITY.get(), (world, pos, blockState, blockEntity) -> blockEntity.tick());
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // The owner is set only when the placer is a Player and the entity at pos is a controller;
        // any other placer leaves owner unchanged.
        if (placer instanceof Player player && level.m_7702_(pos) instanceof BattleControllerBlockEntity controller) {
            controller.owner = player.m_20148_();
            controller.changed();
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // With the TOOL item in hand the click returns PASS, so the item's own use runs instead of
        // the controller screen.
        if (player.m_21120_(hand).m_150930_(ZensaZo.TOOL.get()))
            return InteractionResult.PASS;
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer
                && level.m_7702_(pos) instanceof BattleControllerBlockEntity controller) {
            if (controller.canEdit(player))
                ModNetwork.openController(serverPlayer, controller);
            else
                player.m_5661_(Component.m_237113_("This controller belongs to another player."), true);
        }
        // The result depends on level.f_46443_, so the two sides answer differently even though
        // the screen opens only where f_46443_ is false.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos neighbor, boolean moving) {
        if (level.f_46443_)
            return;
        boolean powered = level.m_276867_(pos);
        // Acting only on a change stops repeated neighbour updates from rewriting the state.
        // start() runs only on a false-to-true edge: a signal held at true starts once, and a drop
        // to false only clears POWERED.
        if (powered != state.m_61143_(POWERED)) {
            level.m_7731_(pos, state.m_61124_(POWERED, powered), 3);
            if (powered && level.m_7702_(pos) instanceof BattleControllerBlockEntity controller)
                controller.start();
        }
    }
}
