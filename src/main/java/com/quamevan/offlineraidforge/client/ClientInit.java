/*
 * Client-side gate for the optional Xaero's World Map integration. register records whether that
 * mod is loaded and, only if it is, subscribes XaeroIntegration's static handlers. The other
 * methods forward to XaeroIntegration only in that case.
 */
package com.quamevan.offlineraidforge.client;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModList;

public final class ClientInit {
    private static boolean xaeroLoaded;

    private ClientInit() {}

    public static void register() {
        xaeroLoaded = ModList.get().isLoaded("xaeroworldmap");
        if (xaeroLoaded) {
            MinecraftForge.EVENT_BUS.register(XaeroIntegration.class);
        }
    }

    public static void toggleClaimMode() {
        if (xaeroLoaded) {
            XaeroIntegration.toggleClaimMode();
        } else if (Minecraft.m_91087_().f_91074_ != null) {
            Minecraft.m_91087_().f_91074_.m_213846_(Component.m_237113_("[ORP] Xaero's World Map is required for claim mode."));
        }
    }

    public static void claimsUpdated() {
        if (xaeroLoaded) XaeroIntegration.invalidateHighlights();
    }
}
