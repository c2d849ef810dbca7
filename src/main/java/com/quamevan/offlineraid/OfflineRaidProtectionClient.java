/*
 * Logs client-side setup for the mod when the client setup event fires, and also logs the
 * signed-in user's name when it can be read.
 */
package com.quamevan.offlineraid;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Subscribes this class's static handlers to the mod's event bus on the physical client only, so
 * none of this code runs on a dedicated server.
 */
@EventBusSubscriber(modid = OfflineRaidProtection.MODID, value = Dist.CLIENT)
public final class OfflineRaidProtectionClient {

    /**
     * The class only holds static handlers and is never instantiated.
     */
    private OfflineRaidProtectionClient() {}

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Log something client-side to show the client init is running.
        OfflineRaidProtection.LOGGER.info("Client setup for OfflineRaidProtection");

        // Best-effort: failures here are only logged at debug level.
        try {
            Minecraft mc = Minecraft.getInstance();
            // Both the client instance and its user are null-checked before getName is called; any
            // other throw is caught below.
            if (mc != null && mc.getUser() != null) {
                OfflineRaidProtection.LOGGER.info("Minecraft user >> {}", mc.getUser().getName());
            }
        } catch (Throwable t) {
            OfflineRaidProtection.LOGGER.debug("Unable to read Minecraft user during client setup: {}", t.toString());
        }
    }
}
