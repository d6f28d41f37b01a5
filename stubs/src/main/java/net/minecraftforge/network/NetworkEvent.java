// Stand-in for Forge's NetworkEvent (not the real one): only the handler Context (its sender); no connection or events.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
public static class Context {
        private final ServerPlayer sender;
        /** sender: the player for a server-bound message, null for a client-bound one. */
        public Context(ServerPlayer sender) { this.sender = sender; }
        public ServerPlayer getSender() { return sender; }
        public void setPacketHandled(boolean handled) { }
}
}
