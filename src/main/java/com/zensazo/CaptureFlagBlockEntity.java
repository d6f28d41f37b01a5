/*
 * Records the battle id and controller position a flag was last bound to and saves both in its
 * tag. A controller may claim the flag when it is unbound, already in that battle, or its old
 * controller no longer runs that battle.
 */
package com.zensazo;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Remembers which battle and controller a flag is bound to. */
public final class CaptureFlagBlockEntity extends BlockEntity {
  public UUID battle;
  public BlockPos controller;

  public CaptureFlagBlockEntity(BlockPos pos, BlockState state) {
    super(ZensaZo.CAPTURE_FLAG_ENTITY.get(), pos, state);
  }

  public boolean available(BattleControllerBlockEntity battleController) {
    if (battle == null || battle.equals(battleController.battleId)) return true;
    // An old binding that can't be checked, with no stored position, no level, or a failed level
    // check, keeps the flag taken.
    if (controller == null || f_58857_ == null || !f_58857_.m_46805_(controller)) return false;
    // Only a controller still at the stored position and still holding the stored battle blocks
    // the claim.
    return !(f_58857_.m_7702_(controller) instanceof BattleControllerBlockEntity old) ||
      !battle.equals(old.battleId);
  }

  public void bind(BattleControllerBlockEntity battleController) {
    // Overwrites any earlier binding; m_6596_ follows the field changes.
    battle = battleController.battleId;
    controller = battleController.m_58899_();
    m_6596_();
  }

  @Override
  protected void m_183515_(CompoundTag tag) {
    super.m_183515_(tag);
    if (battle != null) tag.m_128362_("Battle", battle);
    // The position is saved as one packed long and unpacked by BlockPos on load.
    if (controller != null) tag.m_128356_("Controller", controller.m_121878_());
  }

  @Override
  public void m_142466_(CompoundTag tag) {
    super.m_142466_(tag);
    // Missing keys reset the fields to null, so loading a tag without them clears an earlier
    // binding.
    battle = tag.m_128403_("Battle") ? tag.m_128342_("Battle") : null;
    controller = tag.m_128441_("Controller") ? BlockPos.m_122022_(tag.m_128454_("Controller")) : null;
  }
}
