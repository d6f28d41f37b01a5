// Stand-in for Forge's SimpleChannel (not the real one): every message is encoded into a FriendlyByteBuf (id byte + encoder) and decoded back; one JVM, no connection.
package net.minecraftforge.network.simple;

import java.util.*;
import java.util.function.*;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.NetworkEvent;
import standin.Game;

public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Integer, MessageBuilder<?>> byId = new HashMap<>();
    private final Map<Class<?>, MessageBuilder<?>> byType = new HashMap<>();

    /**
     * Forge makes a channel from a network instance through its channel builder; here only the
     * name is kept, and it is used only in error messages.
     */
    public SimpleChannel(ResourceLocation name) { this.name = name; }
    public <M> SimpleChannel.MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) { return new MessageBuilder<>(this, type, id, direction); }
    /** Client-bound: encoded and decoded now; the handler runs at the next client tick (Game.clientQueue). Only Game.player has a client. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Consumer<NetworkEvent.Context> handle = transfer(message, NetworkDirection.PLAY_TO_CLIENT);
        // Any target other than Game.player is dropped, unlike Forge, which delivers to every
        // player the target names (all players, a dimension, those near a point).
        if (target.target() == Game.player) Game.clientQueue.add(() -> handle.accept(new NetworkEvent.Context(null)));
    }
    /** Server-bound: encoded, decoded and handled at once with Game.player as the sender. */
    public <M> void sendToServer(M message) { transfer(message, NetworkDirection.PLAY_TO_SERVER).accept(new NetworkEvent.Context(Game.player)); }

    /** Encodes message (id byte, then its encoder), decodes it as the receiving side would; returns the handler bound to the decoded copy. */
    @SuppressWarnings("unchecked")
    private Consumer<NetworkEvent.Context> transfer(Object message, NetworkDirection direction) {
        MessageBuilder<Object> out = (MessageBuilder<Object>) byType.get(message.getClass());
        if (out == null) throw new IllegalArgumentException("Message " + message.getClass().getName() + " is not registered on channel " + name);
        if (out.direction != null && out.direction != direction) throw new IllegalStateException("Message " + out.type.getName() + " may not be sent " + direction);
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.writeByte(out.id);
        if (out.encoder != null) out.encoder.accept(message, buf);
        MessageBuilder<Object> in = (MessageBuilder<Object>) byId.get((int) buf.readUnsignedByte());
        if (in.decoder == null) throw new IllegalStateException("Message " + in.type.getName() + " has no decoder");
        Object decoded = in.decoder.apply(buf);
        buf.release();
        // The handler gets the context as is, unlike Forge's consumerMainThread, which queues the
        // handler with enqueueWork and marks the packet handled.
        return context -> { if (in.handler != null) in.handler.accept(decoded, () -> context); };
    }

public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> handler;
        private MessageBuilder(SimpleChannel channel, Class<M> type, int id, NetworkDirection direction) { this.channel = channel; this.type = type; this.id = id; this.direction = direction; }
        public SimpleChannel.MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) { this.encoder = encoder; return this; }
        public SimpleChannel.MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) { this.decoder = decoder; return this; }
        public SimpleChannel.MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) { this.handler = handler; return this; }
        public void add() {
            if (id < 0 || id > 255) throw new IllegalArgumentException("Message id " + id + " out of range");
            if (channel.byId.containsKey(id) || channel.byType.containsKey(type)) throw new IllegalStateException("Message " + type.getName() + " or id " + id + " already registered on " + channel.name);
            channel.byId.put(id, this); channel.byType.put(type, this);
        }
}
}
