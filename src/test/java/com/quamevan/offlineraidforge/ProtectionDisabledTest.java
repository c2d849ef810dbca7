/*
 * Checks that enabled = false in the config turns protection off even with a grace of 0. The
 * config file is written before the game starts, so the mod reads it on startup. Both a team claim
 * whose only member is offline and a server claim then allow breaking.
 */
package com.quamevan.offlineraidforge;

import static com.quamevan.offlineraidforge.Play.*;
import static org.junit.jupiter.api.Assertions.*;

import example.ForgeGame;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class ProtectionDisabledTest {
    @TempDir static Path dir;
    static ForgeGame game;

    @BeforeAll
    static void start() throws Exception {
        // The config must exist before Play.start, or the mod would write its defaults instead.
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/offline_raid_protection_forge-common.toml"),
                "[protection]\nenabled = false\nofflineGraceSeconds = 0\n");
        game = Play.start(dir);
    }

    @Test
    void disabledInConfigNeverProtects() {
        ServerPlayer p = at("Pat", 1, 0);
        // The owner claims chunk 1,0 and logs out, which with a grace of 0 would normally make the
        // claim protected.
        game.logout(at("Own", 1, 0, "orp team create Team1", "orp claim"));
        run(null, "orp admin serverclaim 1 1");
        assertTrue(breakStone(p, 1, 0));
        assertTrue(breakStone(p, 1, 1));
        assertTrue(run(null, "orp status").startsWith("[ORP] Protection: disabled; grace: 0 seconds;"));
    }
}
