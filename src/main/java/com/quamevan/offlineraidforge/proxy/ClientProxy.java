/*
 * Client-side proxy: at init, if the xaeroworldmap mod is loaded, it creates one XaeroIntegration,
 * registers it on the Forge event bus and sends claim-mode toggles to it. Without that mod, a
 * toggle only posts a chat notice. preInit empties ClientClaimCache, and init must run before
 * toggleClaimMode for the integration to be used.
 */
package com.quamevan.offlineraidforge.proxy;

import com.quamevan.offlineraidforge.client.ClientClaimCache;
import com.quamevan.offlineraidforge.client.XaeroIntegration;

import net.minecraft.client.Minecraft;
import net.minecraft.util.text.TextComponentString;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Loader;

public final class ClientProxy extends CommonProxy {

    private XaeroIntegration xaeroIntegration;

    @Override
    public void preInit() {
        ClientClaimCache.clear();
    }

    @Override
    public void init() {
        if (Loader.isModLoaded("xaeroworldmap")) {
            this.xaeroIntegration = new XaeroIntegration();
            MinecraftForge.EVENT_BUS.register(this.xaeroIntegration);
        }
    }

    @Override
    public void toggleClaimMode() {
        if (this.xaeroIntegration != null) {
            this.xaeroIntegration.toggleClaimMode();
            return;
        }
        // When field_71439_g is null, the toggle does nothing at all.
        if (Minecraft.func_71410_x().field_71439_g != null) {
            Minecraft.func_71410_x().field_71439_g
                    .func_145747_a(new TextComponentString("[ORP Map] Xaero's World Map is required for claim mode."));
        }
    }
}
