// Stand-in for Forge's SimpleChannel: each message is encoded by its encoder with its id, and on the
// other side decoded by the decoder its id names and handled. A message to a player whose client does
// not run in this process is encoded and goes nowhere.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private final Map<Class<?>, MessageBuilder<?>> byType = new HashMap<>();
    private final Map<Integer, MessageBuilder<?>> byId = new HashMap<>();

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(type, id, direction);
    }

    public void send(PacketDistributor.PacketTarget target, Object message) {
        for (ServerPlayer player : target.players()) {
            FriendlyByteBuf wire = encode(message, NetworkDirection.PLAY_TO_CLIENT);
            if (player == NetworkRegistry.clientPlayer()) receive(wire, null);
        }
    }

    public void sendToServer(Object message) {
        receive(encode(message, NetworkDirection.PLAY_TO_SERVER), NetworkRegistry.clientPlayer());
    }

    @SuppressWarnings("unchecked")
    private <M> FriendlyByteBuf encode(M message, NetworkDirection direction) {
        MessageBuilder<M> builder = (MessageBuilder<M>) byType.get(message.getClass());
        if (builder == null || builder.direction != direction)
            throw new IllegalArgumentException(message.getClass().getSimpleName() + " is not registered for " + direction);
        FriendlyByteBuf wire = new FriendlyByteBuf(Unpooled.buffer());
        // The id goes out as a VarInt here, whereas Forge's indexed codec writes it as a single
        // unsigned byte.
        wire.m_130130_(builder.id);
        builder.encoder.accept(message, wire);
        return wire;
    }

    /** The other side: reads the id, decodes with that message's decoder and hands it to its handler. */
    public void receive(FriendlyByteBuf wire, ServerPlayer sender) {
        // An id with no registered message gives a null builder and the handle call fails, whereas
        // Forge logs the unknown index and drops the packet.
        handle(byId.get(wire.m_130242_()), wire, new NetworkEvent.Context(sender));
    }

    private static <M> void handle(MessageBuilder<M> builder, FriendlyByteBuf wire, NetworkEvent.Context context) {
        M message = builder.decoder.apply(wire);
        builder.consumer.accept(message, () -> context);
    }

    public final class MessageBuilder<M> {
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        private MessageBuilder(Class<M> type, int id, NetworkDirection direction) {
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) { this.encoder = encoder; return this; }
        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) { this.decoder = decoder; return this; }
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) { this.consumer = consumer; return this; }

        public void add() {
            byType.put(type, this);
            byId.put(id, this);
        }
    }
}
