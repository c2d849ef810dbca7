/*
 * Runs /orp commands through a fresh game per test and compares the exact text each sender gets
 * back: chat lines on success and failure lines on refusal. setUp starts the game in a new
 * temporary folder and logs in two non-op players, A and B; any other players and ops are logged
 * in by the tests that need them. Coverage runs from help and status through team create, invite,
 * accept, leave and info, then claiming and unclaiming, the OP-only admin unclaim, team deletion,
 * radius unclaim, and the OP-only offline-time command. Console replies carry no "chat: " prefix
 * on success, while refusals keep "failure: ".
 */
package com.quamevan.offlineraidtest;

import static com.quamevan.offlineraidtest.Orp.*;
import static org.junit.jupiter.api.Assertions.*;

import com.quamevan.offlineraid.events.ORPProtectionEvents;
import example.NeoForgeGame;

import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ORPCommandsTest {
    /**
     * A new folder per test keeps saved teams and claims from leaking from one test into the next.
     */
    @TempDir Path dir;
    NeoForgeGame g;
    ServerPlayer a;
    ServerPlayer b;

    @BeforeEach
    void setUp() throws Exception {
        g = start(dir);
        a = g.login("A", false);
        b = g.login("B", false);
    }

    @Test
    void helpListsCommands() {
        String help = cmd(g, a, "orp help");
        // The bare orp command is expected to print the same help text as orp help.
        assertEquals(help, cmd(g, a, "orp"));
        assertTrue(help.startsWith("chat: === Offline Raid Protection (ORP) Commands ==="));
        assertTrue(help.contains("chat:   /orp team create <name>"));
        assertTrue(help.contains("chat:   /orp admin unclaimradius <r> <x> <z>  (OP only)"));
    }

    @Test
    void statusShowsConfig() {
        // These are the default values, since no config file is written before start.
        assertEquals("chat: ORP enabled=true, offlineGraceSeconds=60", cmd(g, a, "orp status"));
    }

    @Test
    void teamCreateRejectsMembersAndDuplicates() {
        assertEquals("chat: Created team: Red", cmd(g, a, "orp team create Red"));
        // A already leads Red, so membership is checked before the new name is considered. B's
        // attempt at Red shows that a taken name fails with the same message as an invalid one.
        assertEquals("failure: You are already in a team: Red", cmd(g, a, "orp team create Blue"));
        assertEquals("failure: Team already exists (or name invalid): Red", cmd(g, b, "orp team create Red"));
    }

    @Test
    void inviteNeedsTeamAndOnlinePlayer() {
        // The leader check runs before the player lookup: A has no team yet, so the invite fails
        // even though B is online. Only after Red exists does the unknown name Ghost reach the
        // online check.
        assertEquals("failure: Invite failed (are you the team leader?).", cmd(g, a, "orp team invite B"));
        cmd(g, a, "orp team create Red");
        assertEquals("failure: Player not found online: Ghost", cmd(g, a, "orp team invite Ghost"));
        assertEquals("chat: Invited B to your team.", cmd(g, a, "orp team invite B"));
        // The invited player should receive exactly one message, the invite notice.
        assertEquals(1, b.messages.size());
        assertTrue(b.messages.get(0).startsWith("chat: You have been invited to a team!"));
    }

    @Test
    void acceptNeedsMatchingInvite() {
        cmd(g, a, "orp team create Red");
        // B has no invite at first, and later an invite to Red does not match Blue; only the
        // matching team name lets B join.
        assertEquals("failure: Accept failed (no invite for that team).", cmd(g, b, "orp team accept Red"));
        cmd(g, a, "orp team invite B");
        assertEquals("failure: Accept failed (no invite for that team).", cmd(g, b, "orp team accept Blue"));
        assertEquals("chat: Joined team: Red", cmd(g, b, "orp team accept Red"));
        assertTrue(cmd(g, b, "orp team info").startsWith("chat: Team: Red"));
    }

    @Test
    void leaderLeavingPassesLeadership() {
        cmd(g, a, "orp team create Red");
        cmd(g, a, "orp team invite B");
        cmd(g, b, "orp team accept Red");
        // A leaves as leader while B is still in Red, so leadership passes to B instead of the
        // team ending. A second leave then finds A in no team.
        assertEquals("chat: You left your team.", cmd(g, a, "orp team leave"));
        assertEquals("failure: Leave failed (not in a team).", cmd(g, a, "orp team leave"));
        assertEquals("chat: Team: Red\nchat: Leader: B", cmd(g, b, "orp team info"));
    }

    @Test
    void teamInfoShowsNameAndLeader() {
        assertEquals("failure: You are not in a team.", cmd(g, a, "orp team info"));
        cmd(g, a, "orp team create Red");
        assertEquals("chat: Team: Red\nchat: Leader: A", cmd(g, a, "orp team info"));
    }

    @Test
    void claimNeedsTeamAndIsPerDimension() {
        // The team check comes before anything about the chunk. Chunk 1,2 matches block x 20 and z
        // 40 divided by 16 and rounded down. The same chunk in the nether is a separate, unclaimed
        // slot, so claiming it succeeds.
        assertEquals("failure: You are not in a team.", cmd(g, at(a, 20, 40), "orp claim"));
        cmd(g, a, "orp team create Red");
        assertEquals("chat: Claimed chunk 1,2 for team Red", cmd(g, a, "orp claim"));
        assertEquals("failure: This chunk is already claimed.", cmd(g, a, "orp claim"));
        a.setLevel(g.server.getLevel(Level.NETHER));
        assertEquals("chat: Unclaimed", cmd(g, a, "orp claim info"));
        assertEquals("chat: Claimed chunk 1,2 for team Red", cmd(g, a, "orp claim"));
    }

    @Test
    void claimInfoShowsOwnerOnlineState() {
        assertEquals("chat: Unclaimed", cmd(g, b, "orp claim info"));
        // The online or offline label follows the owning team's current state and flips when C
        // logs out.
        owner(g, "C", "Red", 0, 0);
        assertEquals("chat: Claimed by Red (online)", cmd(g, b, "orp claim info"));
        g.logout(g.player("C"));
        assertEquals("chat: Claimed by Red (offline)", cmd(g, b, "orp claim info"));
    }

    @Test
    void unclaimOnlyOwnClaim() {
        owner(g, "C", "Red", 0, 0);
        cmd(g, b, "orp team create Blue");
        // B belongs to Blue and cannot unclaim Red's chunk. C's unclaim works once, after which
        // the chunk reports not claimed.
        assertEquals("failure: Unclaim failed (not your claim?).", cmd(g, b, "orp unclaim"));
        assertEquals("chat: Unclaimed chunk 0,0", cmd(g, g.player("C"), "orp unclaim"));
        assertEquals("failure: This chunk is not claimed.", cmd(g, g.player("C"), "orp unclaim"));
    }

    @Test
    void adminUnclaimIsOpOnlyHereOrAtCoordinates() {
        owner(g, "C", "Red", 0, 0);
        owner(g, "D", "Blue", 16, 0);
        ServerPlayer op = g.login("Op", true);
        assertEquals("failure: OP only.", cmd(g, a, "orp admin unclaim 0 0"));
        // The console has no position, so it must pass x and z. An op player can leave them out:
        // Op at block 20,5 stands in chunk 1,0, which D's Blue owns.
        assertEquals("failure: Run as player or use /orp admin unclaim <x> <z>.", console(g, "orp admin unclaim"));
        assertEquals("Admin unclaimed chunk 0,0 (was owned by Red)", console(g, "orp admin unclaim 0 0"));
        assertEquals("failure: That chunk is not claimed.", console(g, "orp admin unclaim 0 0"));
        assertEquals("chat: Admin unclaimed chunk 1,0 (was owned by Blue)", cmd(g, at(op, 20, 5), "orp admin unclaim"));
    }

    @Test
    void adminDeleteTeamDropsMembersInvitesAndClaims() {
        ServerPlayer c = owner(g, "C", "Red", 0, 0);
        cmd(g, c, "orp team invite A");
        // deleteteam sits under admin unclaim and removes the team together with its members,
        // pending invites and claims. Afterwards C has no team, A's invite is gone and the chunk
        // reads unclaimed; deleting a second time fails.
        assertEquals("failure: OP only.", cmd(g, b, "orp admin unclaim deleteteam Red"));
        assertTrue(console(g, "orp admin unclaim deleteteam Red").startsWith("Deleted team 'Red'"));
        assertEquals("failure: You are not in a team.", cmd(g, c, "orp team info"));
        assertEquals("failure: Accept failed (no invite for that team).", cmd(g, a, "orp team accept Red"));
        assertEquals("chat: Unclaimed", cmd(g, c, "orp claim info"));
        assertTrue(console(g, "orp admin unclaim deleteteam Red").startsWith("failure: Delete failed"));
    }

    @Test
    void adminUnclaimRadiusRemovesClaimsAroundChunk() {
        owner(g, "C", "Red", 0, 0);
        ServerPlayer d = owner(g, "D", "Blue", 16, 16);
        cmd(g, at(d, 0, 16), "orp claim");
        // The claims end up at chunk 0,0 for Red and at 1,1, 0,1 and -2,0 for Blue. Radius 1
        // around 0,0 covers the first three, which gives 3. Block x -30 is chunk -2 because -30/16
        // rounds down, so radius 0 there removes only the last claim.
        cmd(g, at(d, -32, 0), "orp claim");
        ServerPlayer op = g.login("Op", true);
        assertEquals("failure: OP only.", cmd(g, a, "orp admin unclaimradius 1"));
        assertEquals("failure: Run as player or use /orp admin unclaimradius <r> <x> <z>.", console(g, "orp admin unclaimradius 1"));
        assertEquals("Admin unclaimed 3 claim(s) within radius 1 of chunk 0,0", console(g, "orp admin unclaimradius 1 0 0"));
        assertEquals("chat: Admin unclaimed 1 claim(s) within radius 0 of chunk -2,0", cmd(g, at(op, -30, 3), "orp admin unclaimradius 0"));
    }

    @Test
    void setOfflineIsForOpPlayersOnly() {
        // The command refuses the console outright and refuses non-op players. For an op it stores
        // the minutes where ORPProtectionEvents reads them back.
        assertEquals("failure: This command must be run by a player.", console(g, "orp_setoffline 5"));
        assertEquals("failure: OPs only.", cmd(g, a, "orp_setoffline 5"));
        assertEquals("chat: ORP offline protection time set to 7 minute(s).", cmd(g, g.login("Op", true), "orp_setoffline 7"));
        assertEquals(7, ORPProtectionEvents.getOfflineProtectMinutes());
    }
}
