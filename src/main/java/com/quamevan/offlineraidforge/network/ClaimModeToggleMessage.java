/*
 * Defines an empty server-to-client packet that asks the client to flip claim mode. Encoding
 * writes nothing and decoding builds a new instance. Handling queues the toggle onto the main
 * thread, and DistExecutor makes sure ClientInit is only reached on the physical client.
 */
package com.quamevan.offlineraidforge.network;

import com.quamevan.offlineraidforge.client.ClientInit;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server to client, with no payload: toggles claim mode on the client's map. */
public final class ClaimModeToggleMessage {
    public static void encode(ClaimModeToggleMessage message, FriendlyByteBuf buffer) { }

    public static ClaimModeToggleMessage decode(FriendlyByteBuf buffer) { return new ClaimModeToggleMessage(); }

    public static void handle(ClaimModeToggleMessage message, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // enqueueWork moves the toggle off the network thread, and the lambda only touches the
        // client class when the code runs on Dist.CLIENT.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientInit::toggleClaimMode));
        // The packet is marked handled right away, before the queued work has run.
        context.setPacketHandled(true);
    }
}
