/*
 * Checks that OrpSavedData keeps teams, claims and settings across a server stop and restart, and
 * that it reads claim entries with numeric dimension keys. The restart test sets every kind of
 * state through commands, restarts the same game and reads each value back through commands and
 * saved data. The load test builds a CompoundTag by hand and passes it to OrpSavedData.load
 * without any server involved.
 */
package com.quamevan.offlineraidforge;

import static com.quamevan.offlineraidforge.Play.*;
import static org.junit.jupiter.api.Assertions.*;

import com.quamevan.offlineraidforge.data.OrpSavedData;
import example.ForgeGame;

import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class OrpSavedDataTest {
    @TempDir static Path dir;
    static ForgeGame game;

    @BeforeAll
    static void start() throws Exception { game = Play.start(dir); }

    @Test
    void restartKeepsEverything() {
        ServerPlayer a = op("Ann30", 30, 0);
        login("Bob30");
        // These commands set team, colour, claim, a pending invite and OP bypass, and the admin
        // commands add a server claim in the End and turn off both global toggles.
        for (String c : new String[] {"team create Team30", "team color 123456", "claim", "team invite Bob30", "bypass on"})
            run(a, "orp " + c);
        for (String c : new String[] {"serverclaim 30 1 minecraft:the_end", "enderchest disable", "teamdamage disable"})
            run(null, "orp admin " + c);
        // Stopping and restarting the same game forces the data to be saved and then loaded again.
        game.stop();
        game.startServer();
        assertEquals("[ORP] Team Team30: 1 member(s), leader " + a.getUUID() + ", color #123456, currently offline.",
                run(null, "orp team info Team30"));
        assertTrue(run(null, "orp status").endsWith("team damage: disabled; Ender Chests: disabled; server claims: 1"));
        assertEquals("Team30", owner(OW, 30, 0));
        assertEquals(OrpSavedData.SERVER_CLAIM_OWNER, owner("minecraft:the_end", 30, 1));
        assertTrue(data().isOpBypassing(a.getUUID()));
        // The invite made before the restart can still be accepted.
        assertEquals("chat: [ORP] Joined team Team30.", run(login("Bob30"), "orp team accept"));
    }

    @Test
    void numericDimensionKeysLoadAsNames() {
        ListTag claims = new ListTag();
        // The three entries use Dimension -1, 0 and 1 and the matching chunk x, so each lookup
        // below pairs one number with one dimension name.
        for (int dim = -1; dim <= 1; dim++) {
            CompoundTag c = new CompoundTag();
            c.m_128405_("Dimension", dim);
            c.m_128405_("X", dim);
            c.m_128405_("Z", 5);
            c.m_128359_("Team", "Old");
            claims.add(c);
        }
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("Claims", claims);
        OrpSavedData d = OrpSavedData.load(tag);
        // -1 loads as the Nether, 0 as the overworld and 1 as the End.
        assertEquals("Old", d.getClaimOwner("minecraft:the_nether", new ChunkPos(-1, 5)));
        assertEquals("Old", d.getClaimOwner("minecraft:overworld", new ChunkPos(0, 5)));
        assertEquals("Old", d.getClaimOwner("minecraft:the_end", new ChunkPos(1, 5)));
    }
}
