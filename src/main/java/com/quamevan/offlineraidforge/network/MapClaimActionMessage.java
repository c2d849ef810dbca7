/*
 * Applies claim requests from a client map to the server's claim data. A message holds a dimension
 * id, chunk coordinates and an action byte. handle runs process on the main thread for the sender,
 * and processBatch reuses the same apply rules for many chunks with a single summary reply. apply
 * validates the request, then chooses what to change from the chunk's owner, the player's team and
 * operator level, and reports each outcome through a consumer supplied by the caller. Any change
 * leads to a broadcast of the full claim set to every client.
 */
package com.quamevan.offlineraidforge.network;

import com.quamevan.offlineraidforge.data.OrpSavedData;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.network.NetworkEvent;

/** Chunk claim or unclaim request sent from the client map. */
public final class MapClaimActionMessage {
    /**
     * These codes are wire values, so client and server must agree on them; apply rejects any byte
     * outside 0 to 2 and sends no reply.
     */
    public static final byte TOGGLE_TEAM_CLAIM = 0;
    public static final byte UNCLAIM = 1;
    public static final byte SERVER_CLAIM = 2;

    private final String dimension;
    private final int chunkX;
    private final int chunkZ;
    private final byte action;

    public MapClaimActionMessage(String dimension, int chunkX, int chunkZ, byte action) {
        this.dimension = dimension;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
        this.action = action;
    }

    public static void encode(MapClaimActionMessage message, FriendlyByteBuf buffer) {
        buffer.m_130072_(message.dimension, 128);
        buffer.writeInt(message.chunkX);
        buffer.writeInt(message.chunkZ);
        buffer.writeByte(message.action);
    }

    public static MapClaimActionMessage decode(FriendlyByteBuf buffer) {
        return new MapClaimActionMessage(buffer.m_130136_(128), buffer.readInt(), buffer.readInt(), buffer.readByte());
    }

    public static void handle(MapClaimActionMessage message, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        ServerPlayer player = context.getSender();
        // The sender is read before the work is queued; if it is null, the request is dropped
        // without a reply.
        context.enqueueWork(() -> { if (player != null) process(player, message); });
        context.setPacketHandled(true);
    }

    private static void process(ServerPlayer player, MapClaimActionMessage message) {
        if (apply(player, message, text -> reply(player, text))) NetworkHandler.broadcastClaims(player.f_8924_);
    }

    /**
     * Applies each chunk by the rules of process, without a reply per chunk; re-sends the claims once
     * if any changed and tells the player how many did.
     */
    public static void processBatch(ServerPlayer player, String dimension, List<ChunkPos> chunks, byte action) {
        int changed = 0;
        for (ChunkPos chunk : chunks) {
            if (apply(player, new MapClaimActionMessage(dimension, chunk.f_45578_, chunk.f_45579_, action), text -> { })) changed++;
        }
        if (changed > 0) NetworkHandler.broadcastClaims(player.f_8924_);
        // The summary is sent even when nothing changed, e.g. "Changed 0 of 3 chunk(s).".
        reply(player, "Changed " + changed + " of " + chunks.size() + " chunk(s).");
    }

    /** Returns whether the claims changed; refusals and results go to replies. */
    private static boolean apply(ServerPlayer player, MapClaimActionMessage message, Consumer<String> replies) {
        // The three checks here fail silently: they return false before any reply is produced.
        if (message.action < TOGGLE_TEAM_CLAIM || message.action > SERVER_CLAIM) return false;
        if (ResourceLocation.m_135820_(message.dimension) == null) return false;
        // 30_000_000 / 16 is 1,875,000 chunks. The cast to long before Math.abs matters because
        // Math.abs(Integer.MIN_VALUE) as an int stays negative and would pass the check.
        if (Math.abs((long) message.chunkX) > 30_000_000 / 16 || Math.abs((long) message.chunkZ) > 30_000_000 / 16) return false;

        OrpSavedData data = OrpSavedData.get(player.f_8924_);
        ChunkPos pos = new ChunkPos(message.chunkX, message.chunkZ);
        String owner = data.getClaimOwner(message.dimension, pos);
        String team = data.getTeamOf(player.m_20148_());
        // Operator means level 2 here, as the reply text states; it gates server claims and the
        // removal of other owners' claims.
        boolean op = player.m_20310_(2);
        boolean changed = false;

        // SERVER_CLAIM needs an operator and does not look at the current owner. UNCLAIM needs an
        // existing claim and either operator level or ownership by the player's team. Any other
        // action toggles: it claims an empty chunk for the player's team, removes the team's own
        // claim, or only reports who owns the chunk.
        if (message.action == SERVER_CLAIM) {
            if (!op) { replies.accept("OP permission level 2 is required to create server claims."); return false; }
            // claimForServer is called without checking owner, so the request reaches the data
            // even when a team holds the chunk.
            changed = data.claimForServer(message.dimension, pos);
            replies.accept(changed ? "Server claimed " + where(message) + "." : "That chunk is already a server claim.");
        } else if (message.action == UNCLAIM) {
            if (owner == null) { replies.accept("That chunk is not claimed."); return false; }
            // A non-operator with no team never passes here, since owner.equals(null) is false.
            if (!op && !owner.equals(team)) { replies.accept("Only an OP can remove another team's or a server claim."); return false; }
            // forceUnclaim is used rather than unclaim because the caller may be an operator
            // removing a claim owned by someone else.
            changed = data.forceUnclaim(message.dimension, pos);
            replies.accept(changed ? "Unclaimed " + where(message) + "." : "That chunk is not claimed.");
        } else if (owner == null) {
            if (team == null) { replies.accept("You must join a team before claiming chunks."); return false; }
            changed = data.claim(message.dimension, pos, team);
            replies.accept(changed ? "Claimed " + where(message) + " for " + team + "." : "That chunk could not be claimed.");
        } else if (owner.equals(team)) {
            changed = data.unclaim(message.dimension, pos, team);
            replies.accept(changed ? "Unclaimed " + where(message) + "." : "That claim could not be removed.");
        } else {
            // A toggle never changes a chunk owned by someone else; operators get a hint pointing
            // to the other actions instead of a change.
            replies.accept(op ? "Right-click to force-unclaim, or Shift+left-click to make this a server claim."
                    : "That chunk belongs to " + OrpSavedData.getClaimDisplayName(owner) + ".");
        }
        return changed;
    }

    private static String where(MapClaimActionMessage message) {
        // For example, "chunk 3,-2 in minecraft:overworld".
        return "chunk " + message.chunkX + "," + message.chunkZ + " in " + message.dimension;
    }

    private static void reply(ServerPlayer p, String text) { p.m_213846_(Component.m_237113_("[ORP Map] " + text)); }
}
