/*
 * Defines a COMMON config spec with an `enabled` flag and an `offline_grace_seconds` value limited
 * to 0–86400. It copies both values into public static fields whenever that config loads or
 * reloads, so other code reads plain fields instead of the spec. Until the first load, those
 * fields hold the same defaults as the spec: true and 60. Config events for other types or other
 * specs are ignored.
 */
package com.quamevan.offlineraid.config;

import com.mojang.logging.LogUtils;
import com.quamevan.offlineraid.OfflineRaidProtection;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.slf4j.Logger;

@EventBusSubscriber(modid = OfflineRaidProtection.MODID)
public final class ORPConfig {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * `SPEC` is built once in the static block below, and it is the identity the event handlers
     * compare against.
     */
    public static final ModConfigSpec SPEC;
    private static final ModConfigSpec.BooleanValue ENABLED;
    private static final ModConfigSpec.IntValue OFFLINE_GRACE_SECONDS;

    // Hot-read (very cheap)
    public static boolean enabled = true;
    /**
     * This field and `enabled` are overwritten by `bake` on every load and reload. Before that
     * they keep these defaults, which match the spec's.
     */
    public static int offlineGraceSeconds = 60;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        // `push("general")` and `pop()` group both keys under a `general` section of the config
        // file.
        b.comment("Offline Raid Protection").push("general");
        ENABLED = b.define("enabled", true);
        OFFLINE_GRACE_SECONDS = b.defineInRange("offline_grace_seconds", 60, 0, 86400);
        b.pop();
        SPEC = b.build();
    }

    @SubscribeEvent
    public static void onLoad(ModConfigEvent.Loading e) {
        if (e.getConfig().getType() != ModConfig.Type.COMMON) return;
        // The reference comparison ensures only events for this exact spec are acted on. It
        // filters out other COMMON configs of the same mod.
        if (e.getConfig().getSpec() != SPEC) return;
        bake("Loading");
    }

    @SubscribeEvent
    public static void onReload(ModConfigEvent.Reloading e) {
        if (e.getConfig().getType() != ModConfig.Type.COMMON) return;
        if (e.getConfig().getSpec() != SPEC) return;
        bake("Reloading");
    }

    /**
     * Copies both values in one step and logs them along with the trigger, so each load or reload
     * shows the values that took effect.
     */
    private static void bake(String reason) {
        enabled = ENABLED.get();
        offlineGraceSeconds = OFFLINE_GRACE_SECONDS.get();
        LOGGER.info("[ORP] Config baked ({}): enabled={}, offlineGraceSeconds={}", reason, enabled, offlineGraceSeconds);
    }
}
