// Stand-in for Minecraft's BlockEntity (not the real one): data kept at a block position in a level; nothing is written to disk.
package net.minecraft.world.level.block.entity;

import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;

public abstract class BlockEntity {
    private final BlockEntityType<?> type; private BlockState state; private boolean removed;
    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { this.type = type; f_58858_ = pos.m_7949_(); this.state = state; }
    protected Level f_58857_;
    protected final BlockPos f_58858_;
    public BlockPos m_58899_() { return f_58858_; }
    public BlockState m_58900_() { return state; }
    public boolean m_58901_() { return removed; }
    public Level m_58904_() { return f_58857_; }
    /** setChanged: the level keeps everything in memory, so there is nothing to mark for saving. */
    public void m_6596_() { }
    public CompoundTag m_5995_() { return new CompoundTag(); }
    public Packet<ClientGamePacketListener> m_58483_() { return null; }
    protected void m_183515_(CompoundTag tag) { }
    public void m_142466_(CompoundTag tag) { }
    // what the level does with a block entity it holds
    public BlockEntityType<?> getType() { return type; }
    public void setLevel(Level level) { f_58857_ = level; }
    public void setBlockState(BlockState state) { this.state = state; }
    public void setRemoved() { removed = true; }
}
