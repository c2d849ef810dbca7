/*
 * Covers the map packets, MapClaimActionMessage for one chunk and MapClaimBatchMessage for many,
 * as sent from the client to the running server. Setup gives Bob team blue with chunks 50, 51 and
 * 52 at z 0. Dev starts with no team and no OP. Any test that gives Dev a team or OP takes it away
 * at the end, because the permission test expects Dev to have neither. The permission test removes
 * chunk 51 and makes 52 a server claim, but chunk 50 stays blue for every test.
 */
package com.quamevan.offlineraidforge;

import static com.quamevan.offlineraidforge.Play.OW;
import static com.quamevan.offlineraidforge.network.MapClaimActionMessage.SERVER_CLAIM;
import static com.quamevan.offlineraidforge.network.MapClaimActionMessage.TOGGLE_TEAM_CLAIM;
import static com.quamevan.offlineraidforge.network.MapClaimActionMessage.UNCLAIM;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quamevan.offlineraidforge.client.ClientClaimCache;
import com.quamevan.offlineraidforge.network.MapClaimActionMessage;
import com.quamevan.offlineraidforge.network.MapClaimBatchMessage;
import example.ForgeGame;
import io.netty.buffer.Unpooled;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import xaero.map.WorldMapSession;
import xaero.map.world.MapWorld;

class MapClaimTest {
    @TempDir
    static Path dir;
    static ForgeGame game;
    static ServerPlayer dev;

    @BeforeAll
    static void start() throws Exception {
        game = new ForgeGame(dir, true, "Dev");
        dev = game.login("Dev", false);
        ServerPlayer bob = game.login("Bob", false);
        cmd(bob, "orp team create blue");
        // The block x of x*16 with z 0 puts Bob in chunk (x, 0) for x = 50, 51 and 52.
        for (int x = 50; x < 53; x++) {
            game.move(bob, new BlockPos(x * 16, 64, 0), OW);
            cmd(bob, "orp claim");
        }
    }

    static void cmd(ServerPlayer p, String line) {
        game.command(p.createCommandSourceStack(), line);
    }

    /**
     * Clears Dev's messages, sends one action packet and joins the replies with " | ", with the
     * map prefix removed.
     */
    static String send(int chunkX, int chunkZ, byte action) {
        dev.messages.clear();
        game.sendToServer(new MapClaimActionMessage(OW, chunkX, chunkZ, action));
        return String.join(" | ", dev.messages).replace("chat: [ORP Map] ", "");
    }

    @Test
    void teamMemberTogglesAndUnclaimsFromTheMap() {
        cmd(dev, "orp team create red");
        // TOGGLE_TEAM_CLAIM claims a free chunk for Dev's team; sent again on the same chunk, it
        // unclaims it.
        assertEquals("Claimed chunk 60,-2 in minecraft:overworld for red.", send(60, -2, TOGGLE_TEAM_CLAIM));
        assertEquals("red", ClientClaimCache.get(OW, 60, -2).team());
        assertEquals("Unclaimed chunk 60,-2 in minecraft:overworld.", send(60, -2, TOGGLE_TEAM_CLAIM));
        assertNull(ClientClaimCache.get(OW, 60, -2));
        send(61, -2, TOGGLE_TEAM_CLAIM);
        assertEquals("Unclaimed chunk 61,-2 in minecraft:overworld.", send(61, -2, UNCLAIM));
        assertNull(ClientClaimCache.get(OW, 61, -2));
        // UNCLAIM on a chunk that is not claimed gives a notice instead of an error.
        assertEquals("That chunk is not claimed.", send(61, -2, UNCLAIM));
        // Leaving resets Dev to no team for the other tests.
        cmd(dev, "orp team leave");
    }

    @Test
    void permissionsDecideMapActions() {
        MapWorld world = WorldMapSession.getCurrentSession().getMapProcessor().getMapWorld();
        game.highlight(OW, 50, 0);
        // Without a team or OP, Dev is refused a team claim, a server claim, blue's chunk 50 and
        // removal of blue's claim.
        assertEquals("You must join a team before claiming chunks.", send(70, 0, TOGGLE_TEAM_CLAIM));
        assertEquals("OP permission level 2 is required to create server claims.", send(70, 0, SERVER_CLAIM));
        assertEquals("That chunk belongs to blue.", send(50, 0, TOGGLE_TEAM_CLAIM));
        assertEquals("Only an OP can remove another team's or a server claim.", send(50, 0, UNCLAIM));
        // Refused actions leave the highlight hash in place.
        assertEquals(1, world.cachedHighlightHashCount());
        game.server.m_6846_().op(dev.getGameProfile());
        // An OP who toggles another team's chunk gets a hint about the force-unclaim and
        // server-claim inputs instead of a change.
        assertEquals("Right-click to force-unclaim, or Shift+left-click to make this a server claim.", send(51, 0, TOGGLE_TEAM_CLAIM));
        assertEquals("Unclaimed chunk 51,0 in minecraft:overworld.", send(51, 0, UNCLAIM));
        assertNull(ClientClaimCache.get(OW, 51, 0));
        // A successful OP unclaim clears both the cache entry and the highlight hash.
        assertEquals(0, world.cachedHighlightHashCount());
        assertEquals("Server claimed chunk 52,0 in minecraft:overworld.", send(52, 0, SERVER_CLAIM));
        assertTrue(ClientClaimCache.get(OW, 52, 0).serverClaim());
        assertEquals("That chunk is already a server claim.", send(52, 0, SERVER_CLAIM));
        // Removing OP again keeps Dev without permissions for the other tests.
        game.server.m_6846_().deop(dev.getGameProfile());
    }

    @Test
    void batchSentThroughTheChannelIsApplied() {
        cmd(dev, "orp team create green");
        dev.messages.clear();
        game.sendToServer(new MapClaimBatchMessage(OW, List.of(new ChunkPos(80, 1), new ChunkPos(81, 1), new ChunkPos(50, 0)), TOGGLE_TEAM_CLAIM));
        // Chunk 50 still belongs to blue, so only 80,1 and 81,1 change, giving "2 of 3".
        assertEquals(List.of("chat: [ORP Map] Changed 2 of 3 chunk(s)."), dev.messages);
        assertEquals("green", ClientClaimCache.get(OW, 80, 1).team());
        assertEquals("green", ClientClaimCache.get(OW, 81, 1).team());
        assertEquals("blue", ClientClaimCache.get(OW, 50, 0).team());
        cmd(dev, "orp team leave");
    }

    @Test
    void batchDecoderLimitsTheChunkCount() {
        // Zero chunks and MAX_CHUNKS + 1 both throw, and exactly MAX_CHUNKS decodes.
        for (int count : new int[] {0, MapClaimBatchMessage.MAX_CHUNKS, MapClaimBatchMessage.MAX_CHUNKS + 1}) {
            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
            MapClaimBatchMessage.encode(new MapClaimBatchMessage(OW, Collections.nCopies(count, new ChunkPos(1, 2)), TOGGLE_TEAM_CLAIM), buf);
            if (count == MapClaimBatchMessage.MAX_CHUNKS) MapClaimBatchMessage.decode(buf);
            else assertThrows(IllegalArgumentException.class, () -> MapClaimBatchMessage.decode(buf));
        }
    }
}
