// Stand-in for Minecraft's ClientboundBlockEntityDataPacket (not the real one): holds the block entity and its update tag; nothing is sent (the client sees the same block entity).
package net.minecraft.network.protocol.game;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.network.protocol.Packet;

public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    public final BlockEntity blockEntity;
    public final CompoundTag tag;
    private ClientboundBlockEntityDataPacket(BlockEntity blockEntity, CompoundTag tag) { this.blockEntity = blockEntity; this.tag = tag; }
    public static ClientboundBlockEntityDataPacket m_195640_(BlockEntity blockEntity) { return new ClientboundBlockEntityDataPacket(blockEntity, blockEntity.m_5995_()); }
}
