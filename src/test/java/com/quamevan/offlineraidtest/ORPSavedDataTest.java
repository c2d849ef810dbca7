/*
 * Checks that ORP's saved state in config/offline_raid_protection_teams.json survives a restart,
 * that loading drops bad entries while keeping good ones, and that an unreadable file is copied to
 * a .bak file before it is overwritten. Each test builds a game by calling start on a temporary
 * folder, and a restart means calling start again on the same folder.
 */
package com.quamevan.offlineraidtest;

import static com.quamevan.offlineraidtest.Orp.*;
import static org.junit.jupiter.api.Assertions.*;

import example.NeoForgeGame;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ORPSavedDataTest {
    @TempDir Path dir;

    @Test
    void stateSurvivesRestart() throws Exception {
        NeoForgeGame g = start(dir);
        ServerPlayer a = owner(g, "A", "Red", 0, 0);
        a.setLevel(g.server.getLevel(Level.NETHER));
        // This second claim is made in the nether at block z 16, which is chunk 0,1 there. After
        // the restart, the same spot in the overworld must read unclaimed.
        cmd(g, at(a, 0, 16), "orp claim");
        g.login("C", false);
        cmd(g, a, "orp team invite C");
        ServerPlayer op = g.login("Op", true);
        cmd(g, op, "orp bypass on");
        cmd(g, op, "orp admin enderchest disable");
        // The team, its leader, the pending invite for C, the claims, Op's bypass and the
        // ender-chest switch are all expected to come back from disk.
        g = start(dir);
        g.setBlock(new BlockPos(40, 64, 0), "ender_chest");
        assertEquals("chat: Team: Red\nchat: Leader: A", cmd(g, g.login("A", false), "orp team info"));
        ServerPlayer c = g.login("C", false);
        assertEquals("chat: Claimed by Red (online)", cmd(g, c, "orp claim info"));
        assertEquals("chat: Joined team: Red", cmd(g, c, "orp team accept Red"));
        // The ender chest is still disabled and refuses C, while Op's saved bypass opens it.
        assertFalse(g.rightClickBlock(c, new BlockPos(40, 64, 0)));
        assertTrue(g.rightClickBlock(g.login("Op", true), new BlockPos(40, 64, 0)));
        assertEquals("chat: Unclaimed", cmd(g, at(c, 0, 16), "orp claim info"));
        c.setLevel(g.server.getLevel(Level.NETHER));
        assertEquals("chat: Claimed by Red (online)", cmd(g, c, "orp claim info"));
    }

    @Test
    void loadSkipsBadEntriesAndKeepsGoodOnes() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // Single quotes keep the JSON readable and are turned into double quotes last, and A, B
        // and C are swapped for ids. The entries with x, abc or a blank team name should be
        // dropped without losing A's Red membership and leadership, the claim under key 0 or C's
        // invite. B, listed only under the blank name, ends up in no team.
        Files.writeString(dir.resolve("config/offline_raid_protection_teams.json"), ("{'teamMembers': {'Red': ['A', 'x'], ' ': ['B']},"
                + " 'teamLeaders': {'Red': 'A', 'Blue': 'x'}, 'invites': {'x': 'Red', 'C': 'Red'},"
                + " 'claims': {'abc': 'Red', '0': 'Red', '4294967296': ' '}, 'opBypass': ['x']}")
                .replace("'A'", "'" + id("A") + "'").replace("'B'", "'" + id("B") + "'")
                .replace("'C'", "'" + id("C") + "'").replace('\'', '"'));
        NeoForgeGame g = start(dir);
        ServerPlayer a = g.login("A", false);
        assertEquals("chat: Team: Red\nchat: Leader: A", cmd(g, a, "orp team info"));
        assertEquals("chat: Claimed by Red (online)", cmd(g, a, "orp claim info"));
        assertEquals("chat: Unclaimed", cmd(g, at(a, 16, 0), "orp claim info"));
        assertEquals("failure: You are not in a team.", cmd(g, g.login("B", false), "orp team info"));
        assertEquals("chat: Joined team: Red", cmd(g, g.login("C", false), "orp team accept Red"));
    }

    @Test
    void unreadFileIsKeptBeforeTheNextSave() throws Exception {
        Path file = dir.resolve("config/offline_raid_protection_teams.json");
        Files.createDirectories(file.getParent());
        // enderChestEnabled holds a list the loader cannot use, so the file counts as unread. The
        // first save after Blue is created should copy the exact text to the .bak file before
        // writing the new data.
        String text = "{\"teamMembers\": {\"Red\": [\"" + id("A") + "\"]}, \"enderChestEnabled\": [true]}";
        Files.writeString(file, text);
        NeoForgeGame g = start(dir);
        assertEquals("chat: Created team: Blue", cmd(g, g.login("B", false), "orp team create Blue"));
        assertEquals(text, Files.readString(dir.resolve("config/offline_raid_protection_teams.json.bak")));
        assertTrue(Files.readString(file).contains("Blue"));
    }
}
