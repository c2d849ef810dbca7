/*
 * Checks ORP's startup side effects: the default crash-message file and TOML config written under
 * config, TOML values read at start and again on reload, and the client setup log line. Each test
 * starts a game in its own temporary folder.
 */
package com.quamevan.offlineraidtest;

import static com.quamevan.offlineraidtest.Orp.*;
import static org.junit.jupiter.api.Assertions.*;

import com.quamevan.offlineraid.OrpCrashBanner;
import example.NeoForgeGame;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OfflineRaidProtectionTest {
    @TempDir Path dir;

    @Test
    void writesConfigAndDefaultCrashMessage() throws Exception {
        // The banner runs once per JVM; clear its flag so this start writes the file.
        Field f = OrpCrashBanner.class.getDeclaredField("INSTALLED");
        f.setAccessible(true);
        // INSTALLED is static, so the target object passed to set is null.
        f.set(null, false);
        start(dir);
        // The file is expected to end with a newline, which is why the join ends with an empty
        // string.
        assertEquals(String.join("\n", "==============================", "OFFLINE RAID PROTECTION",
                "If you are seeing this crash report, please send it to the server owner.",
                "Discord: (put your discord here)", "Notes: ORP crash banner.", "==============================", ""),
                Files.readString(dir.resolve("config/offline_raid_protection_crash_message.txt")));
        assertTrue(Files.exists(dir.resolve("config/offline_raid_protection.toml")));
    }

    @Test
    void tomlValuesBakedOnLoadAndReload() throws Exception {
        Path toml = dir.resolve("config/offline_raid_protection.toml");
        Files.createDirectories(toml.getParent());
        // Values written before start override the defaults and show up in the console's status
        // reply. Rewriting the file and reloading updates them without a restart.
        Files.writeString(toml, "[general]\nenabled = false\noffline_grace_seconds = 120\n");
        NeoForgeGame g = start(dir);
        assertEquals("ORP enabled=false, offlineGraceSeconds=120", console(g, "orp status"));
        Files.writeString(toml, "[general]\nenabled = true\noffline_grace_seconds = 5\n");
        g.reloadConfigs();
        assertEquals("ORP enabled=true, offlineGraceSeconds=5", console(g, "orp status"));
    }

    @Test
    void clientSetupLogsUser() throws Exception {
        // The log goes to System.err; catch what the client start writes there.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            start(dir);
        } finally {
            // Restoring in finally keeps a failing start from leaving System.err pointed at the
            // buffer for later tests.
            System.setErr(err);
        }
        String text = log.toString(StandardCharsets.UTF_8);
        // The captured text is passed as the failure message, so a failed check shows what was
        // actually logged.
        assertTrue(text.contains("Client setup for OfflineRaidProtection"), text);
        assertTrue(text.contains("Minecraft user >> Dev"), text);
    }
}
