// Stand-in for NeoForge's PacketDistributor: every payload is encoded through its registered codec,
// decoded again and handed to its handler on the receiving side.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    /** Host hook: the client twin of a server player (null when it has none). */
    public static java.util.function.Function<ServerPlayer, Player> clientOf = player -> null;
    /** Host hook: the server player a client's payloads come from. */
    public static java.util.function.Supplier<ServerPlayer> serverPlayer = () -> null;
    /** Every payload sent, "to server: id" or "to client: id", for the host to show. */
    public static final List<String> SENT = new ArrayList<>();

    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload) {
        deliver(payload, true, serverPlayer.get());
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Player client = clientOf.apply(player);
        if (client != null) deliver(payload, false, client);
    }

    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload) {
        for (ServerPlayer player : level.players()) sendToPlayer(player, payload);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(T payload, boolean toServer, Player receiver) {
        var registration = (PayloadRegistrar.Registration<T>) PayloadRegistrar.REGISTERED.get(payload.type().id());
        if (registration == null || registration.toServer() != toServer) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to go " + (toServer ? "to the server" : "to the client"));
        }
        if (receiver == null) return;
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        registration.codec().encode(buffer, payload);
        T decoded = registration.codec().decode(buffer);
        if (buffer.isReadable()) throw new IllegalStateException("Payload " + payload.type().id() + " left " + buffer.readableBytes() + " bytes unread");
        SENT.add((toServer ? "to server: " : "to client: ") + decoded);
        registration.handler().handle(decoded, new IPayloadContext() {
            public CompletableFuture<Void> enqueueWork(Runnable work) {
                work.run();
                return CompletableFuture.completedFuture(null);
            }

            public Player player() {
                return receiver;
            }
        });
    }
}
