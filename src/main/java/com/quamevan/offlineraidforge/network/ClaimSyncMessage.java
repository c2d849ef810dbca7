/*
 * Carries a full snapshot of every claim from the server to clients. fromServer flattens the saved
 * claim map into Entry records with display name, current protection, server-claim flag and
 * colour. encode and decode write and read those fields in one fixed order, and handle replaces
 * the client cache on the main thread and notifies ClientInit. Each message holds the whole claim
 * set, so the client cache is replaced on every sync rather than patched.
 */
package com.quamevan.offlineraidforge.network;

import com.quamevan.offlineraidforge.client.ClientClaimCache;
import com.quamevan.offlineraidforge.client.ClientInit;
import com.quamevan.offlineraidforge.data.ClaimKey;
import com.quamevan.offlineraidforge.data.OrpSavedData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class ClaimSyncMessage {
    /**
     * decode checks the count against this bound before sizing its ArrayList, so a bad count stops
     * decoding with an exception instead of reserving a huge list.
     */
    private static final int MAX_CLAIMS = 250_000;
    public final List<Entry> entries;

    public ClaimSyncMessage(List<Entry> entries) { this.entries = entries; }

    public static ClaimSyncMessage fromServer(MinecraftServer server) {
        OrpSavedData data = OrpSavedData.get(server);
        List<Entry> out = new ArrayList<>();
        // protectedNow is worked out at send time, so the client's flag stays as sent until the
        // next sync, which follows a claim change or the 400-tick broadcast.
        for (var entry : data.copyClaims().entrySet()) {
            ClaimKey key = entry.getKey();
            String owner = entry.getValue();
            out.add(new Entry(key.dimension, key.x, key.z,
                    OrpSavedData.getClaimDisplayName(owner),
                    data.isTeamProtected(server, owner),
                    OrpSavedData.isServerClaimOwner(owner),
                    data.getTeamRgbaColor(owner)));
        }
        return new ClaimSyncMessage(out);
    }

    public static void encode(ClaimSyncMessage message, FriendlyByteBuf buffer) {
        // The order of writes here must match the reads in decode exactly; the string caps are 128
        // for the dimension and 64 for the team on both sides.
        buffer.m_130130_(message.entries.size());
        for (Entry entry : message.entries) {
            buffer.m_130072_(entry.dimension, 128);
            buffer.writeInt(entry.x);
            buffer.writeInt(entry.z);
            buffer.m_130072_(entry.team, 64);
            buffer.writeBoolean(entry.protectedNow);
            buffer.writeBoolean(entry.serverClaim);
            buffer.writeInt(entry.rgbaColor);
        }
    }

    public static ClaimSyncMessage decode(FriendlyByteBuf buffer) {
        int count = buffer.m_130242_();
        if (count < 0 || count > MAX_CLAIMS) throw new IllegalArgumentException("Invalid ORP claim count: " + count);
        List<Entry> out = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Java evaluates arguments left to right, which keeps these reads in encode's order:
            // dimension, x, z, team, protectedNow, serverClaim, colour.
            out.add(new Entry(buffer.m_130136_(128), buffer.readInt(), buffer.readInt(), buffer.m_130136_(64),
                    buffer.readBoolean(), buffer.readBoolean(), buffer.readInt()));
        }
        return new ClaimSyncMessage(out);
    }

    public static void handle(ClaimSyncMessage message, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // enqueueWork defers the body to the main thread, and unsafeRunWhenOn runs it only on the
        // client dist, so ClientClaimCache and ClientInit are not touched on a dedicated server.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            ClientClaimCache.replaceAll(message.entries);
            ClientInit.claimsUpdated();
        }));
        context.setPacketHandled(true);
    }

    /**
     * x and z are the claim's chunk coordinates as stored in ClaimKey; the colour travels as one
     * packed int.
     */
    public record Entry(String dimension, int x, int z, String team, boolean protectedNow, boolean serverClaim, int rgbaColor) {}
}
