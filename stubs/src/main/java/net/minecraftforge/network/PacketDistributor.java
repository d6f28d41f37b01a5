// Stand-in for Forge's PacketDistributor (not the real one): only PLAYER, a target naming one server player.
package net.minecraftforge.network;

import java.util.function.*;
import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor<T> {
    public static PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();
    public PacketDistributor.PacketTarget with(Supplier<T> input) { return new PacketTarget(input); }
public static class PacketTarget {
        private final Supplier<?> input;
        PacketTarget(Supplier<?> input) { this.input = input; }
        /** Who the message goes to (for PLAYER: the ServerPlayer), asked when it is sent. */
        public Object target() { return input.get(); }
}
}
