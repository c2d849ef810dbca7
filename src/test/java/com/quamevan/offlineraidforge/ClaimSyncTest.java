/*
 * Checks that server-side claim changes reach ClientClaimCache and the Xaero map world. All tests
 * share one server and one client, started once with Dev logged in and one tick run. Each test
 * uses its own team, dimension or chunk so the tests do not disturb one another. A further test
 * drives the ClaimSyncMessage codec directly to check its entry-count limits.
 */
package com.quamevan.offlineraidforge;

import static com.quamevan.offlineraidforge.Play.OW;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quamevan.offlineraidforge.client.ClientClaimCache;
import com.quamevan.offlineraidforge.client.ClientClaimCache.ClaimInfo;
import com.quamevan.offlineraidforge.network.ClaimSyncMessage;
import example.ForgeGame;
import io.netty.buffer.Unpooled;
import java.nio.file.Path;
import java.util.Collections;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import xaero.map.WorldMapSession;
import xaero.map.world.MapWorld;

class ClaimSyncTest {
    static final String END = "minecraft:the_end";
    @TempDir
    static Path dir;
    static ForgeGame game;

    @BeforeAll
    static void start() throws Exception {
        game = new ForgeGame(dir, true, "Dev");
        game.login("Dev", false);
        game.tick(1);
    }

    /**
     * A null player runs the command as the server console, which the admin commands here rely on.
     */
    static void cmd(ServerPlayer p, String line) {
        game.command(p == null ? game.server.createCommandSourceStack() : p.createCommandSourceStack(), line);
    }

    /**
     * Logs the player in, creates their team, moves them to the block centre of the chunk
     * (chunkX*16+8, 64, chunkZ*16+8) in the given dimension and claims it.
     */
    static ServerPlayer claimer(String name, String team, String dim, int chunkX, int chunkZ) {
        ServerPlayer p = game.login(name, false);
        cmd(p, "orp team create " + team);
        game.move(p, new BlockPos(chunkX * 16 + 8, 64, chunkZ * 16 + 8), dim);
        cmd(p, "orp claim");
        return p;
    }

    @Test
    void claimChangesReplaceClientCacheAndClearHighlightHashes() {
        MapWorld world = WorldMapSession.getCurrentSession().getMapProcessor().getMapWorld();
        ServerPlayer bob = claimer("Bob", "teal", OW, 3, 4);
        // Puts one hash into the map world's highlight cache so the test can show that a claim
        // change clears it.
        game.highlight(OW, 3, 4);
        assertEquals(1, world.cachedHighlightHashCount());
        // A colour change has to update the cached ClaimInfo and clear the highlight hashes;
        // colour 3366CC is stored as RGBA 0x3366CCFF.
        cmd(bob, "orp team color 3366CC");
        assertEquals(new ClaimInfo("teal", false, false, 0x3366CCFF), ClientClaimCache.get(OW, 3, 4));
        assertEquals(0, world.cachedHighlightHashCount());
        // A server claim replaces the team entry with owner "Server" and colour 0xFF3333FF, and an
        // admin unclaim removes the entry.
        cmd(null, "orp admin serverclaim 3 4");
        assertEquals(new ClaimInfo("Server", true, true, 0xFF3333FF), ClientClaimCache.get(OW, 3, 4));
        cmd(null, "orp admin unclaim 3 4");
        assertNull(ClientClaimCache.get(OW, 3, 4));
    }

    @Test
    void regionLookupAndHashFollowClaims() {
        // A region with no claims hashes to 1, which gives the later comparisons a baseline.
        assertEquals(1, ClientClaimCache.regionHash(END, -1, 0));
        // Chunk (-1, 31) lies in region (-1, 0), while regions (0, 0) and (-1, 1) and the same
        // region in the overworld stay empty.
        claimer("Carol", "gold", END, -1, 31);
        assertTrue(ClientClaimCache.hasClaimsInRegion(END, -1, 0));
        assertFalse(ClientClaimCache.hasClaimsInRegion(END, 0, 0));
        assertFalse(ClientClaimCache.hasClaimsInRegion(END, -1, 1));
        assertFalse(ClientClaimCache.hasClaimsInRegion(OW, -1, 0));
        int hash = ClientClaimCache.regionHash(END, -1, 0);
        assertNotEquals(1, hash);
        assertEquals(1, ClientClaimCache.regionHash(END, 0, 0));
        // Turning the same chunk into a server claim must change the region hash, so the map
        // redraws that region.
        cmd(null, "orp admin serverclaim -1 31 " + END);
        assertNotEquals(hash, ClientClaimCache.regionHash(END, -1, 0));
    }

    @Test
    void syncDecoderLimitsTheClaimCount() {
        ClaimSyncMessage.Entry entry = new ClaimSyncMessage.Entry(OW, 0, 0, "t", false, false, 0);
        FriendlyByteBuf max = new FriendlyByteBuf(Unpooled.buffer());
        ClaimSyncMessage.encode(new ClaimSyncMessage(Collections.nCopies(250_000, entry)), max);
        assertEquals(250_000, ClaimSyncMessage.decode(max).entries.size());
        FriendlyByteBuf over = new FriendlyByteBuf(Unpooled.buffer());
        ClaimSyncMessage.encode(new ClaimSyncMessage(Collections.nCopies(250_001, entry)), over);
        assertThrows(IllegalArgumentException.class, () -> ClaimSyncMessage.decode(over));
        FriendlyByteBuf negative = new FriendlyByteBuf(Unpooled.buffer()).m_130130_(-1);
        assertThrows(IllegalArgumentException.class, () -> ClaimSyncMessage.decode(negative));
    }
}
