/*
 * Carries a dimension string, an action byte and a batch of chunk positions to the server, where
 * MapClaimActionMessage.processBatch applies them. encode and decode must keep the same field
 * order: dimension, action, count, then an x and z int per chunk. decode rejects counts outside 1
 * to MAX_CHUNKS before reading any positions. handle runs the batch as queued work and skips it
 * when there is no sending server player.
 */
package com.quamevan.offlineraidforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.network.NetworkEvent;

public final class MapClaimBatchMessage {
    public static final int MAX_CHUNKS = 4096;
    private final String dimension;
    private final List<ChunkPos> chunks;
    private final byte action;

    public MapClaimBatchMessage(String dimension, List<ChunkPos> chunks, byte action) {
        this.dimension = dimension;
        // List.copyOf gives the message an unmodifiable list of its own, so later changes to the
        // caller's list do not reach it.
        this.chunks = List.copyOf(chunks);
        this.action = action;
    }

    public static void encode(MapClaimBatchMessage message, FriendlyByteBuf buffer) {
        buffer.m_130072_(message.dimension, 128);
        buffer.writeByte(message.action);
        buffer.m_130130_(message.chunks.size());
        for (ChunkPos chunk : message.chunks) {
            buffer.writeInt(chunk.f_45578_);
            buffer.writeInt(chunk.f_45579_);
        }
    }

    public static MapClaimBatchMessage decode(FriendlyByteBuf buffer) {
        String dimension = buffer.m_130136_(128);
        byte action = buffer.readByte();
        int count = buffer.m_130242_();
        // Checking before allocation caps the list at 4096 entries for any incoming count; an
        // empty batch is also refused.
        if (count < 1 || count > MAX_CHUNKS) {
            throw new IllegalArgumentException("Invalid ORP drag chunk count: " + count);
        }
        List<ChunkPos> chunks = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            chunks.add(new ChunkPos(buffer.readInt(), buffer.readInt()));
        }
        return new MapClaimBatchMessage(dimension, chunks, action);
    }

    public static void handle(MapClaimBatchMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // A null sender means there is no server player to act for, and the queued work then does
        // nothing.
        ServerPlayer sender = context.getSender();
        context.enqueueWork(() -> {
            if (sender != null) {
                MapClaimActionMessage.processBatch(sender, message.dimension, message.chunks, message.action);
            }
        });
        context.setPacketHandled(true);
    }
}
