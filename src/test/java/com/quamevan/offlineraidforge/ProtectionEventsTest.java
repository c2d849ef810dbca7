/*
 * Checks the protection rules through the game events for breaking, placing, right-clicks, entity
 * use, explosions and damage, and also checks claim sync on login and on a timer. All tests share
 * one server. Each uses its own chunk column and a numbered team so that claims do not overlap.
 * Most tests build a protected claim with protectedClaim, which sets the grace to 0 before the
 * only member logs out. Tests that change global toggles put them back at the end, as the
 * team-damage test does.
 */
package com.quamevan.offlineraidforge;

import static com.quamevan.offlineraidforge.Play.*;
import static org.junit.jupiter.api.Assertions.*;

import com.quamevan.offlineraidforge.client.ClientClaimCache;
import example.ForgeGame;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class ProtectionEventsTest {
    @TempDir static Path dir;
    static ForgeGame game;

    @BeforeAll
    static void start() throws Exception { game = Play.start(dir); }

    /** Team claims chunk (cx, 0); its only member leaves; grace 0. */
    void protectedClaim(String team, int cx) {
        // The grace is set before the logout, so the claim is protected as soon as the owner is
        // offline.
        run(null, "orp admin setoffline 0");
        game.logout(at(team + "Own", cx, 0, "orp team create " + team, "orp claim"));
    }

    @Test
    void bypassIsOpOnlyAndLetsOpsBreak() {
        protectedClaim("Team14", 14);
        ServerPlayer op = op("Op14", 14, 0), p = at("Pat14", 14, 0);
        // A non-OP cannot see the bypass command, and an OP without bypass is blocked like anyone
        // else.
        assertEquals(FAIL, run(p, "orp bypass on"));
        assertFalse(breakStone(op, 14, 0));
        assertEquals("chat: [ORP] OP protection bypass enabled.", run(op, "orp bypass on"));
        assertTrue(breakStone(op, 14, 0));
        run(op, "orp bypass off");
        assertFalse(breakStone(op, 14, 0));
    }

    @Test
    void enderChestToggleBlocksAccess() {
        ServerPlayer p = at("Pat15", 15, 0);
        game.setBlock(OW, pos(15, 0), "minecraft:ender_chest");
        assertEquals("[ORP] Ender Chest access disabled globally.", run(null, "orp admin enderchest disable"));
        // With Ender Chests disabled, right-clicking one fails and sends an action-bar notice.
        assertFalse(game.rightClickBlock(p, pos(15, 0)));
        assertEquals(List.of("actionbar: [ORP] Ender Chests are disabled by an administrator."), p.messages);
        run(null, "orp admin enderchest enable");
        assertTrue(game.rightClickBlock(p, pos(15, 0)));
    }

    @Test
    void teamDamageToggleBlocksOnlySameTeamHits() {
        // Ann16 and Bob16 share a team while Cid16 has none, so only the hit between Ann16 and
        // Bob16 is same-team.
        ServerPlayer b = login("Bob16"), c = login("Cid16"), a = at("Ann16", 0, 0, "orp team create Team16", "orp team invite Bob16");
        run(b, "orp team accept");
        assertTrue(game.hurt(a, b));
        assertEquals("[ORP] Same-team damage disabled globally.", run(null, "orp admin teamdamage disable"));
        assertFalse(game.hurt(a, b));
        assertEquals(List.of("actionbar: [ORP] Team damage is disabled."), a.messages);
        // Hits between players not in the same team still land in both directions.
        assertTrue(game.hurt(a, c) && game.hurt(c, a));
        // Turning team damage back on restores the default for the other tests.
        run(null, "orp admin teamdamage enable");
    }

    @Test
    void logoutRecordsLastOnlineAndLoginSyncsClaims() throws Exception {
        ServerPlayer a = at("Ann23", 0, 0, "orp team create Team23");
        long seen = data().getLastOnlineMs("Team23");
        // The short sleep gives the logout time a later timestamp than the one recorded at team
        // creation.
        Thread.sleep(5);
        game.logout(a);
        assertTrue(data().getLastOnlineMs("Team23") > seen);
        // Dev logs out before the claim is written and logs back in afterwards, so the client can
        // only learn of it through the login sync.
        game.logout(dev());
        data().claim(OW, new ChunkPos(23, 0), "Team23");
        dev();
        assertEquals("Team23", ClientClaimCache.get(OW, 23, 0).team());
    }

    @Test
    void claimsResyncToClientEvery400Ticks() {
        dev();
        var d = data();
        d.createTeam("Team24", UUID.randomUUID());
        d.claim(OW, new ChunkPos(24, 0), "Team24");
        // The loop stops on the tick the first periodic sync arrives, at most 400 ticks later, so
        // the next sync is due exactly 400 ticks after it.
        for (int i = 0; i < 400 && ClientClaimCache.get(OW, 24, 0) == null; i++) game.tick(1);
        assertNotNull(ClientClaimCache.get(OW, 24, 0));
        d.forceUnclaim(OW, new ChunkPos(24, 0));
        game.tick(399);
        // After 399 ticks the client still holds the removed claim; the sync on tick 400 drops it.
        assertNotNull(ClientClaimCache.get(OW, 24, 0));
        game.tick(1);
        assertNull(ClientClaimCache.get(OW, 24, 0));
    }

    @Test
    void breakAndPlaceBlockedInProtectedAndServerClaims() {
        protectedClaim("Team25", 25);
        ServerPlayer p = at("Pat25", 25, 0);
        assertFalse(breakStone(p, 25, 0));
        assertEquals(List.of("actionbar: [ORP] This offline claim is protected."), p.messages);
        BlockPos air = new BlockPos(25 * 16 + 1, 70, 1);
        // A blocked placement must leave the block as air, not just return false.
        assertFalse(game.placeBlock(p, air, "minecraft:stone"));
        assertEquals(Blocks.AIR, game.level(OW).getBlockState(air).getBlock());
        // A grace of 10080 minutes means the owner, who left only a moment ago, is no longer
        // protected, while the server claim at 25,1 stays protected.
        run(null, "orp admin setoffline 10080");
        run(null, "orp admin serverclaim 25 1");
        assertTrue(breakStone(p, 25, 0));
        assertFalse(breakStone(p, 25, 1));
    }

    @Test
    void rightClickProtectsBlockEntitiesOnly() {
        protectedClaim("Team26", 26);
        ServerPlayer p = at("Pat26", 26, 0);
        BlockPos chest = pos(26, 0), stone = new BlockPos(26 * 16 + 1, 64, 1);
        game.setBlock(OW, chest, "minecraft:chest");
        game.setBlock(OW, stone, "minecraft:stone");
        // A chest is a block entity and is guarded, while plain stone in the same claim can still
        // be right-clicked.
        assertFalse(game.rightClickBlock(p, chest));
        assertEquals(List.of("actionbar: [ORP] This offline claim's storage or machine is protected."), p.messages);
        assertTrue(game.rightClickBlock(p, stone));
    }

    @Test
    void vehiclesProtectedFromForeignPickupAndOfflineUse() {
        run(null, "orp admin setoffline 0");
        ServerPlayer o = at("Own27", 27, 0, "orp team create Team27", "orp claim"), p = at("Pat27", 27, 0);
        p.setShiftKeyDown(true);
        o.setShiftKeyDown(true);
        // Tanks from each of the three namespaces count as vehicles, and a crouching player from
        // another team cannot pick them up.
        for (String ns : List.of("superbwarfare", "superb_warfare", "superbwarfaremod"))
            assertFalse(game.interactEntity(p, ns + ":tank", pos(27, 0)));
        assertEquals("actionbar: [ORP] You cannot crouch-pick up a vehicle in another team's claim.", p.messages.get(0));
        // The owning team may crouch-pick its own vehicle, and other players may use it without
        // crouching while the owner is online.
        assertTrue(game.interactEntity(o, "superbwarfare:tank", pos(27, 0)));
        p.setShiftKeyDown(false);
        assertTrue(game.interactEntity(p, "superbwarfare:tank", pos(27, 0)));
        game.logout(o);
        p.messages.clear();
        // Once the owner logs out under the zero grace set above, using the vehicle is blocked
        // too.
        assertFalse(game.interactEntity(p, "superbwarfare:tank", pos(27, 0)));
        assertEquals(List.of("actionbar: [ORP] That vehicle is inside a protected offline claim."), p.messages);
    }

    @Test
    void explosionSparesProtectedClaims() {
        protectedClaim("Team28", 28);
        // x 28*16+15 = 463 is the last block column of chunk 28, and x 29*16 = 464 is the first of
        // chunk 29, so the blast touches both claims.
        BlockPos in = new BlockPos(28 * 16 + 15, 64, 8), out = new BlockPos(29 * 16, 64, 8);
        game.setBlock(OW, in, "minecraft:stone");
        game.setBlock(OW, out, "minecraft:stone");
        // Only the block outside the protected chunk is destroyed.
        assertEquals(List.of(out), game.explode(OW, in, 1));
        assertNotEquals(Blocks.AIR, game.level(OW).getBlockState(in).getBlock());
    }

    @Test
    void protectionNeedsAllMembersOfflineAndGrace() {
        ServerPlayer b = login("Bob40"), p = at("Pat40", 40, 0);
        ServerPlayer a = at("Ann40", 40, 0, "orp team create Team40", "orp claim", "orp team invite Bob40");
        run(b, "orp team accept");
        run(null, "orp admin setoffline 0");
        game.logout(a);
        // With Bob40 still online, the team is not all offline, so the claim stays open even with
        // a grace of 0.
        assertTrue(breakStone(p, 40, 0));
        run(null, "orp admin setoffline 5");
        game.logout(b);
        // A 5-minute grace that has just begun keeps the claim open; setting the grace to 0
        // protects it at once.
        assertTrue(breakStone(p, 40, 0));
        run(null, "orp admin setoffline 0");
        assertFalse(breakStone(p, 40, 0));
    }
}
