/*
 * Owns the mod's single SimpleChannel and the helpers that send on it. register must run before
 * any send, and it assigns message ids in the order of its calls. Server code pushes to clients
 * with sendClaims, broadcastClaims and toggleClaimMode, and client code asks the server for a map
 * action with sendMapClaimAction. Each claim send builds a fresh ClaimSyncMessage snapshot from
 * the saved data.
 */
package com.quamevan.offlineraidforge.network;

import com.quamevan.offlineraidforge.OfflineRaidProtectionForge;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NetworkHandler {
    /**
     * Both version checks accept only an exact match with this string, so a client and server
     * holding different PROTOCOL values reject each other's channel.
     */
    private static final String PROTOCOL = "2";
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(OfflineRaidProtectionForge.MOD_ID, "main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals);

    /**
     * Ids are handed out in registration order: 0 claim sync, 1 mode toggle, 2 map action, 3 map batch.
     * Reordering the registrations changes the ids, so both sides must register in the same order.
     */
    private static int id;

    private NetworkHandler() {}

    public static void register() {
        // Each message has a fixed direction: the first two registrations go only to clients, and
        // the last two only to the server.
        CHANNEL.messageBuilder(ClaimSyncMessage.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ClaimSyncMessage::encode)
                .decoder(ClaimSyncMessage::decode)
                .consumerMainThread(ClaimSyncMessage::handle)
                .add();

        CHANNEL.messageBuilder(ClaimModeToggleMessage.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ClaimModeToggleMessage::encode)
                .decoder(ClaimModeToggleMessage::decode)
                .consumerMainThread(ClaimModeToggleMessage::handle)
                .add();

        CHANNEL.messageBuilder(MapClaimActionMessage.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(MapClaimActionMessage::encode)
                .decoder(MapClaimActionMessage::decode)
                .consumerMainThread(MapClaimActionMessage::handle)
                .add();

        CHANNEL.messageBuilder(MapClaimBatchMessage.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(MapClaimBatchMessage::encode)
                .decoder(MapClaimBatchMessage::decode)
                .consumerMainThread(MapClaimBatchMessage::handle)
                .add();
    }

    public static void sendClaims(ServerPlayer player) {
        // Builds a snapshot for this one player, so each call rebuilds the full claim list.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), ClaimSyncMessage.fromServer(player.f_8924_));
    }

    public static void broadcastClaims(MinecraftServer server) {
        // The snapshot is built once and the same message goes to every connected player, instead
        // of one fromServer call per player.
        ClaimSyncMessage message = ClaimSyncMessage.fromServer(server);
        CHANNEL.send(PacketDistributor.ALL.noArg(), message);
    }

    public static void toggleClaimMode(ServerPlayer player) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ClaimModeToggleMessage());
    }

    public static void sendMapClaimAction(String dimension, int chunkX, int chunkZ, byte action) {
        // Sent from the client; the server applies it for the sending player under the rules in
        // MapClaimActionMessage.apply.
        CHANNEL.sendToServer(new MapClaimActionMessage(dimension, chunkX, chunkZ, action));
    }
}
