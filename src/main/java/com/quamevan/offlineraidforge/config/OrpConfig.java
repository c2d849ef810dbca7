/*
 * Declares the server's Forge config spec with one protection section holding an on/off switch and
 * an offline grace period, and exposes static getters plus a setter that stores a new grace value
 * and saves the spec to disk.
 */
package com.quamevan.offlineraidforge.config;

import net.minecraftforge.common.ForgeConfigSpec;

public final class OrpConfig
{
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.BooleanValue ENABLED;
    public static final ForgeConfigSpec.IntValue OFFLINE_GRACE_SECONDS;

    static
    {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        builder.comment("Offline Raid Protection server settings")
                .push("protection");

        ENABLED = builder
                .comment("Master switch for offline claim protection.")
                .define("enabled", true);

        OFFLINE_GRACE_SECONDS = builder
                .comment("Seconds after the last team member disconnects before protection begins.")
                .defineInRange("offlineGraceSeconds", 30 * 60, 0, 7 * 24 * 60 * 60);

        builder.pop();
        SPEC = builder.build();
    }

    private OrpConfig()
    {
    }

    public static boolean enabled()
    {
        return ENABLED.get();
    }

    public static int offlineGraceSeconds()
    {
        return OFFLINE_GRACE_SECONDS.get();
    }

    public static void setOfflineGraceSeconds(int seconds)
    {
        OFFLINE_GRACE_SECONDS.set(seconds);
        SPEC.save();
    }
}
