/*
 * Mod entry point: on construction it logs progress, prints and registers the crash banner through
 * OrpCrashBanner.init, then registers the COMMON config spec from ORPConfig under its own TOML
 * file name.
 */
package com.quamevan.offlineraid;

import com.mojang.logging.LogUtils;
import com.quamevan.offlineraid.config.ORPConfig;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

import org.slf4j.Logger;

@Mod(OfflineRaidProtection.MODID)
public final class OfflineRaidProtection {

    public static final String MODID = "offline_raid_protection";
    public static final Logger LOGGER = LogUtils.getLogger();

    public OfflineRaidProtection(ModContainer container) {
        LOGGER.info("[ORP] Constructing mod...");
        // init sets a guard flag on its first call and returns at once afterwards, so the banner
        // is printed only once per run.
        OrpCrashBanner.init();
        container.registerConfig(ModConfig.Type.COMMON, ORPConfig.SPEC, "offline_raid_protection.toml");
        LOGGER.info("[ORP] Constructor finished.");
    }
}
