/*
 * Runs the /orp player and admin commands end to end on one shared server started through Play.
 * Each test uses player and team names with their own number, such as Ann10 and Team10, and chunk
 * columns to match, so claims and teams from one test do not collide with another. Results are
 * checked as the exact text the player or console is told. Player replies carry a "chat:" or
 * "failure:" prefix; console replies have no "chat:" prefix. Some checks read OrpSavedData or
 * ClientClaimCache directly to confirm the command's effect.
 */
package com.quamevan.offlineraidforge;

import static com.quamevan.offlineraidforge.Play.*;
import static org.junit.jupiter.api.Assertions.*;

import com.quamevan.offlineraidforge.client.ClientClaimCache;
import com.quamevan.offlineraidforge.config.OrpConfig;
import com.quamevan.offlineraidforge.data.OrpSavedData;
import example.ForgeGame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class OrpCommandsTest {
    /**
     * SERVER is the reserved owner name of server claims, and team creation must reject it.
     */
    static final String NETHER = "minecraft:the_nether", SERVER = OrpSavedData.SERVER_CLAIM_OWNER;
    @TempDir static Path dir;
    static ForgeGame game;

    @BeforeAll
    static void start() throws Exception { game = Play.start(dir); }

    /**
     * Reads the common config file the mod writes inside the game directory.
     */
    String toml() throws Exception { return Files.readString(dir.resolve("config/offline_raid_protection_forge-common.toml")); }

    @Test
    void modStartWritesConfigAndOpensChannel() throws Exception {
        String toml = toml();
        // The config starts with the [protection] table, and its keys are indented with a tab.
        assertTrue(toml.startsWith("[protection]") && toml.contains("\tenabled = true\n"), toml);
        assertTrue(toml.contains("\tofflineGraceSeconds = " + OrpConfig.offlineGraceSeconds() + "\n"), toml);
        // dev() makes sure Dev is online, so the client has a player to receive the claim-mode
        // reply.
        dev();
        game.client.f_91074_.messages.clear();
        run(dev(), "orp claimmode");
        assertEquals(List.of("chat: [ORP Map] Claim mode enabled."), game.client.f_91074_.messages);
    }

    @Test
    void helpListsAllCommands() {
        ServerPlayer p = login("Pat2");
        String help = run(p, "orp help");
        // Bare "orp" gives the same 23-line help as "orp help".
        assertEquals(help, run(p, "orp"));
        assertEquals(23, help.lines().count());
        assertTrue(help.startsWith("chat: §6Offline Raid Protection commands (Forge 1.20.1):"));
    }

    @Test
    void statusReportsSettingsAndServerClaimCount() {
        run(null, "orp admin serverclaim 3 3");
        // Other tests add server claims to the same server, so the expected count is read from
        // saved data, not fixed.
        assertEquals("[ORP] Protection: enabled; grace: " + OrpConfig.offlineGraceSeconds()
                + " seconds; team damage: enabled; Ender Chests: enabled; server claims: "
                + data().getServerClaimCount(), run(null, "orp status"));
    }

    @Test
    void teamCreateValidatesNames() {
        String bad = "failure: [ORP] Could not create that team. Names must be unique (1-32 characters), and you cannot already be in a team.";
        // n32 is exactly 32 characters, so adding "x" makes it 33 and too long.
        String n32 = "N".repeat(31) + "4";
        ServerPlayer a = login("Ann4"), b = login("Bob4");
        assertEquals(bad, run(a, "orp team create " + n32 + "x"));
        assertEquals(bad, run(a, "orp team create " + SERVER));
        assertEquals("chat: [ORP] Created team " + n32 + ".", run(a, "orp team create " + n32));
        // Ann4 already belongs to a team, so a second create fails.
        assertEquals(bad, run(a, "orp team create Other4"));
        // Names are compared without case, so the lower-case copy of an existing name is taken.
        assertEquals(bad, run(b, "orp team create " + n32.toLowerCase()));
        // A single-character name is within the 1 to 32 range.
        assertEquals("chat: [ORP] Created team Z.", run(b, "orp team create Z"));
        assertTrue(run(b, "orp team info").startsWith("chat: [ORP] Team Z: 1 member(s), leader Bob4,"));
    }

    @Test
    void inviteNotifiesInvitee() {
        ServerPlayer a = at("Ann5", 0, 0, "orp team create Team5"), b = login("Bob5");
        assertEquals("chat: [ORP] Invited Bob5.", run(a, "orp team invite Bob5"));
        assertEquals(List.of("chat: [ORP] Ann5 invited you to Team5. Use /orp team accept."), b.messages);
    }

    @Test
    void acceptJoinsMatchingInvite() {
        ServerPlayer a = at("Ann6", 0, 0, "orp team create Team6"), b = login("Bob6"), c = login("Cid6");
        run(a, "orp team invite Bob6");
        run(a, "orp team invite Cid6");
        // Naming a team the player was not invited to fails, while accepting with no name or a
        // name in another case joins the inviting team.
        assertEquals("failure: [ORP] You do not have a matching team invitation.", run(b, "orp team accept Team5"));
        assertEquals("chat: [ORP] Joined team Team6.", run(b, "orp team accept"));
        assertEquals("chat: [ORP] Joined team Team6.", run(c, "orp team accept team6"));
    }

    @Test
    void lastMemberLeavingDropsTeamClaimsAndInvites() {
        ServerPlayer a = at("Ann7", 7, 0, "orp team create Team7", "orp claim"), b = login("Bob7"), c = login("Cid7");
        run(a, "orp team invite Bob7");
        run(b, "orp team accept");
        run(b, "orp team invite Cid7");
        // Ann7 leaves, but Bob7 is still a member, so the claim stays.
        assertEquals("chat: [ORP] You left your team.", run(a, "orp team leave"));
        assertEquals("Team7", owner(OW, 7, 0));
        // The last member leaving deletes the team, with its claims and its outstanding invites.
        run(b, "orp team leave");
        assertNull(owner(OW, 7, 0));
        assertEquals("failure: [ORP] Team not found.", run(null, "orp team info Team7"));
        // A new team with the same name does not bring back Cid7's old invite.
        run(login("Dan7"), "orp team create Team7");
        assertEquals("failure: [ORP] You do not have a matching team invitation.", run(c, "orp team accept"));
    }

    @Test
    void teamColorValidatesHexAndUpdatesClaims() {
        dev();
        ServerPlayer a = at("Ann8", 8, 0, "orp team create Team8", "orp claim");
        // The hex is accepted with or without #, is shown in upper case and is re-coloured in the
        // client cache straight away as RGBA 0xFF8800FF.
        assertEquals("chat: [ORP] Set your team's map color to #FF8800. Existing claims update immediately.",
                run(a, "orp team color #ff8800"));
        assertEquals(0xFF8800FF, ClientClaimCache.get(OW, 8, 0).rgbaColor());
        String bad = "failure: [ORP] Use a six-digit RGB hex color, for example /orp team color FF8800.";
        // Five digits or non-hex letters give the same usage failure.
        assertEquals(bad, run(a, "orp team color 12345"));
        assertEquals(bad, run(a, "orp team color GGGGGG"));
        assertTrue(run(a, "orp team color FF8800").startsWith("chat:"));
        assertTrue(run(a, "orp team info").contains(", color #FF8800,"));
    }

    @Test
    void teamInfoShowsMembersLeaderColorAndOnlineState() {
        ServerPlayer a = at("Ann9", 0, 0, "orp team create Team9"), b = login("Bob9");
        run(a, "orp team invite Bob9");
        run(b, "orp team accept");
        // The team's colour is read from saved data, since this test never sets one.
        String color = data().getTeamColorHex("Team9");
        assertEquals("chat: [ORP] Team Team9: 2 member(s), leader Ann9, color " + color + ", currently online.", run(b, "orp team info"));
        game.logout(a);
        game.logout(b);
        // Once both members are offline, the console reply shows the leader's UUID instead of a
        // name, and the team can be looked up without case.
        assertEquals("[ORP] Team Team9: 2 member(s), leader " + a.getUUID() + ", color " + color + ", currently offline.",
                run(null, "orp team info team9"));
    }

    @Test
    void claimNeedsTeamAndUnclaimedChunk() {
        String taken = "failure: [ORP] This chunk is already claimed.";
        ServerPlayer a = at("Ann10", 10, 0), b = at("Bob10", 10, 0, "orp team create Team10b");
        // Claiming needs a team; a chunk already taken by another team or by the server cannot be
        // claimed.
        assertEquals("failure: [ORP] Join or create a team first.", run(a, "orp claim"));
        run(a, "orp team create Team10");
        assertEquals("chat: [ORP] Claimed chunk 10,0 for Team10.", run(a, "orp claim"));
        assertEquals(taken, run(b, "orp claim"));
        game.move(a, pos(10, 0), NETHER);
        // The same chunk coordinates in the Nether are a separate claim.
        run(a, "orp claim");
        assertEquals("Team10", owner(NETHER, 10, 0));
        run(null, "orp admin serverclaim 10 1");
        game.move(b, pos(10, 1), OW);
        assertEquals(taken, run(b, "orp claim"));
    }

    @Test
    void claimInfoReportsOwnerAndProtection() {
        ServerPlayer a = at("Ann11", 11, 0);
        assertEquals("chat: [ORP] Chunk 11,0 is unclaimed.", run(a, "orp claim info"));
        at("Ann111", 11, 0, "orp team create Team11", "orp claim");
        // The owner Ann111 is still online, so the team claim is not protected, while a server
        // claim is protected at once.
        assertEquals("chat: [ORP] Chunk 11,0 is claimed by Team11 and is not currently protected.", run(a, "orp claim info"));
        run(null, "orp admin serverclaim 11 1");
        game.move(a, pos(11, 1), OW);
        assertEquals("chat: [ORP] Chunk 11,1 is claimed by Server and is protected now.", run(a, "orp claim info"));
    }

    @Test
    void unclaimOnlyOwnTeamsChunk() {
        String notOwn = "failure: [ORP] Your team does not own this chunk.";
        ServerPlayer a = at("Ann12", 12, 0, "orp team create Team12", "orp claim"), b = at("Bob12", 12, 0);
        // Both a teamless player and a player in another team get the same refusal, as does the
        // owner once the chunk becomes a server claim.
        assertEquals(notOwn, run(b, "orp unclaim"));
        run(b, "orp team create Team12b");
        assertEquals(notOwn, run(b, "orp unclaim"));
        assertEquals("chat: [ORP] Unclaimed chunk 12,0.", run(a, "orp unclaim"));
        assertNull(owner(OW, 12, 0));
        run(null, "orp admin serverclaim 12 0");
        assertEquals(notOwn, run(a, "orp unclaim"));
    }

    @Test
    void serverClaimHereOrAtCoordinates() {
        ServerPlayer op = op("Op17", 17, 0, "orp team create Team17", "orp claim");
        // With no coordinates, the command uses the chunk the player stands in and replaces
        // Team17's claim with a server claim.
        assertEquals("chat: [ORP] Server claimed 17,0 in minecraft:overworld permanently.", run(op, "orp admin serverclaim"));
        assertEquals(SERVER, owner(OW, 17, 0));
        assertEquals("[ORP] Server claimed 17,1 in minecraft:overworld permanently.", run(null, "orp admin serverclaim 17 1"));
        // An optional third argument picks the dimension.
        run(null, "orp admin serverclaim 17 2 minecraft:the_end");
        assertEquals(SERVER, owner("minecraft:the_end", 17, 2));
    }

    @Test
    void serverUnclaimRemovesOnlyServerClaims() {
        at("Ann18", 18, 1, "orp team create Team18", "orp claim");
        run(null, "orp admin serverclaim 18 0");
        // serverunclaim removes only server claims and leaves team claims in place.
        assertEquals("[ORP] Removed server claim 18,0 in minecraft:overworld.", run(null, "orp admin serverunclaim 18 0"));
        assertNull(owner(OW, 18, 0));
        assertEquals("failure: [ORP] That chunk is not a server claim.", run(null, "orp admin serverunclaim 18 1"));
        assertEquals("Team18", owner(OW, 18, 1));
    }

    @Test
    void adminUnclaimRemovesAnyClaim() {
        at("Ann19", 19, 0, "orp team create Team19", "orp claim");
        run(null, "orp admin serverclaim 19 1 " + NETHER);
        // Admin unclaim removes team and server claims alike, in the default or a given dimension.
        assertEquals("[ORP] Removed claim 19,0 in minecraft:overworld.", run(null, "orp admin unclaim 19 0"));
        assertEquals("[ORP] Removed claim 19,1 in minecraft:the_nether.", run(null, "orp admin unclaim 19 1 " + NETHER));
        assertEquals("failure: [ORP] That chunk is not claimed.", run(null, "orp admin unclaim 19 0"));
    }

    @Test
    void unclaimRadiusRemovesSquareInOneDimension() {
        var d = data();
        at("Ann20", 0, 0, "orp team create Team20");
        // These claims are written straight into saved data to reach far-off chunks without moving
        // a player.
        for (int[] c : new int[][] {{200, 200}, {202, 198}, {203, 200}}) d.claim(OW, new ChunkPos(c[0], c[1]), "Team20");
        d.claim(NETHER, new ChunkPos(200, 200), "Team20");
        run(null, "orp admin serverclaim 201 201");
        // Radius 2 around 200,200 covers x and z from 198 to 202. That takes in 200,200, 202,198
        // and the server claim at 201,201, for 3 in all. 203,200 and the Nether claim are left
        // alone.
        assertEquals("[ORP] Removed 3 claim(s) within square radius 2 of 200,200 in minecraft:overworld.",
                run(null, "orp admin unclaimradius 2 200 200"));
        assertEquals("Team20", owner(OW, 203, 200));
        assertEquals("Team20", owner(NETHER, 200, 200));
    }

    @Test
    void deleteTeamDropsClaimsAndInvites() {
        ServerPlayer a = at("Ann21", 21, 0, "orp team create Team21", "orp claim"), b = login("Bob21");
        run(a, "orp team invite Bob21");
        // The team is found by its name in any case, and the reply repeats the name as typed.
        assertEquals("[ORP] Deleted team team21 and its claims.", run(null, "orp admin deleteteam team21"));
        assertNull(owner(OW, 21, 0));
        assertEquals("failure: [ORP] You do not have a matching team invitation.", run(b, "orp team accept"));
        // Ann21 is free to create a new team once hers is deleted.
        assertTrue(run(a, "orp team create Team21b").startsWith("chat:"));
    }

    @Test
    void setOfflineIsOpOnlyAndSavesGraceToConfig() throws Exception {
        ServerPlayer op = game.login("Op22", true), p = login("Pat22");
        // The argument is in minutes and is saved as seconds: 7 minutes becomes 420 and 3 minutes
        // becomes 180.
        assertEquals("chat: [ORP] Offline protection grace set to 7 minute(s).", run(op, "orp admin setoffline 7"));
        assertTrue(toml().contains("offlineGraceSeconds = 420"));
        // orp_setoffline is a second spelling of the same admin command.
        run(op, "orp_setoffline 3");
        game.server.saveEverything();
        assertTrue(toml().contains("offlineGraceSeconds = 180"));
        // Non-OPs get the unknown-command failure from both spellings.
        assertEquals(FAIL, run(p, "orp admin setoffline 1"));
        assertEquals(FAIL, run(p, "orp_setoffline 1"));
    }
}
