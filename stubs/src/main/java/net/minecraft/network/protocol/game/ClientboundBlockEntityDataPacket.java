// Stand-in for Minecraft's ClientboundBlockEntityDataPacket (not the real one): an empty packet; nothing is sent (the client sees the same block entity).
package net.minecraft.network.protocol.game;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.network.protocol.Packet;

public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    public static ClientboundBlockEntityDataPacket m_195640_(BlockEntity blockEntity) { return new ClientboundBlockEntityDataPacket(); }
}
