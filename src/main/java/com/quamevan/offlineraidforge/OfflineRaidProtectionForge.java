/*
 * Mod entry point that wires the server and client parts together when the mod is constructed. It
 * registers the common config spec, the network channel and the protection event handler. It also
 * adds two bus listeners: one passes the command dispatcher to OrpCommands, and one broadcasts
 * every claim once the server has started. On the client distribution only, it runs
 * ClientInit.register to detect and hook Xaero's World Map.
 */
package com.quamevan.offlineraidforge;

import com.mojang.logging.LogUtils;
import com.quamevan.offlineraidforge.client.ClientInit;
import com.quamevan.offlineraidforge.command.OrpCommands;
import com.quamevan.offlineraidforge.config.OrpConfig;
import com.quamevan.offlineraidforge.event.ProtectionEvents;
import com.quamevan.offlineraidforge.network.NetworkHandler;

import java.io.Serializable;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

import org.slf4j.Logger;

@Mod(OfflineRaidProtectionForge.MOD_ID)
public final class OfflineRaidProtectionForge {
    public static final String MOD_ID = "offline_raid_protection_forge";
    public static final Logger LOGGER = LogUtils.getLogger();

    public OfflineRaidProtectionForge() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, OrpConfig.SPEC);
        NetworkHandler.register();
        MinecraftForge.EVENT_BUS.register(new ProtectionEvents());
        MinecraftForge.EVENT_BUS.addListener(this::registerCommands);
        MinecraftForge.EVENT_BUS.addListener(this::serverStarted);
        // safeRunWhenOn keeps ClientInit and its client-only classes from loading on a dedicated
        // server, and the intersection cast turns the method reference into a serializable
        // SafeRunnable.
        DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> (DistExecutor.SafeRunnable & Serializable) ClientInit::register);
    }

    private void registerCommands(RegisterCommandsEvent event) {
        OrpCommands.register(event.getDispatcher());
    }

    private void serverStarted(ServerStartedEvent event) {
        NetworkHandler.broadcastClaims(event.getServer());
    }
}
