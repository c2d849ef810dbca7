/*
 * Drives a combined server-and-client game with the Xaero world map loaded, and checks how the ORP
 * claim layer behaves on it: the claim-mode toggle, highlighter registration, chunk colours and
 * tooltips, and mouse clicks on the map screen. One static game and one op player, Dev, on team
 * red are built once in start and shared by every test. Claims and toggles made by one test
 * therefore stay visible to the others. The tests work in separate chunk areas, and each
 * claim-mode test toggles an even number of times. cmd, claimAt and chat wrap the game's command,
 * movement and chat log so each test reads as a script.
 */
package com.quamevan.offlineraidforge;

import static com.quamevan.offlineraidforge.Play.OW;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quamevan.offlineraidforge.client.ClientClaimCache;
import com.quamevan.offlineraidforge.client.OrpClaimsHighlighter;
import example.ForgeGame;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.lwjgl.glfw.GLFW;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import xaero.map.MapProcessor;
import xaero.map.WorldMapSession;
import xaero.map.highlight.HighlighterRegistry;

class XaeroIntegrationTest {
    /**
     * JUnit fills this static field once per class, so the single shared game keeps its save files
     * in one temporary folder for all tests.
     */
    @TempDir
    static Path dir;
    static ForgeGame game;
    static ServerPlayer dev;

    @BeforeAll
    static void start() throws Exception {
        game = new ForgeGame(dir, true, "Dev");
        // The true flag makes Dev an op, which the Shift+left-click server claim in
        // mapClaimModeClicks depends on.
        dev = game.login("Dev", true);
        cmd(dev, "orp team create red");
        // 3366CC is the colour that the expected highlight strings in chunkColoursFollowNeighbours
        // start with.
        cmd(dev, "orp team color 3366CC");
        game.tick(1);
    }

    static void cmd(ServerPlayer p, String line) {
        // A null player runs the line from the server's own command source, which
        // serverAndProtectedClaimTooltips uses for lines sent without a player.
        game.command(p == null ? game.server.createCommandSourceStack() : p.createCommandSourceStack(), line);
    }

    static void claimAt(ServerPlayer p, int chunkX, int chunkZ) {
        // Chunk coordinates become block coordinates by multiplying by 16, which lands on the
        // chunk's corner block; chunk 10,11 gives block 160,64,176.
        game.move(p, new BlockPos(chunkX * 16, 64, chunkZ * 16), OW);
        cmd(p, "orp claim");
    }

    static List<String> chat() {
        // The list is returned live, so calling clear() on it resets what later assertEquals calls
        // compare against.
        return game.client.f_91074_.messages;
    }

    @Test
    void claimModeCommandTogglesTheClient() {
        // The map must be open because the claim-mode state is read off its first button. Running
        // the command twice returns the mode to OFF, and each toggle should post exactly one chat
        // line.
        game.openMap();
        chat().clear();
        cmd(dev, "orp claimmode");
        assertEquals("ORP Claim Mode: ON", game.map.buttons.get(0).getMessage().getString());
        cmd(dev, "orp claimmode");
        assertEquals("ORP Claim Mode: OFF", game.map.buttons.get(0).getMessage().getString());
        assertEquals(List.of("chat: [ORP Map] Claim mode enabled.", "chat: [ORP Map] Claim mode disabled."), chat());
    }

    @Test
    void highlighterIsRegisteredOncePerRegistry() {
        WorldMapSession before = WorldMapSession.getCurrentSession();
        HighlighterRegistry ended = new HighlighterRegistry();
        ended.end();
        // A fresh registry and one already ended each go through two new sessions, with a tick
        // after each. Either way the registry should end up holding exactly one ORP highlighter,
        // not zero and not two.
        for (HighlighterRegistry registry : List.of(new HighlighterRegistry(), ended)) {
            for (int i = 0; i < 2; i++) {
                WorldMapSession.setCurrentSession(new WorldMapSession(new MapProcessor(registry)));
                game.tick(1);
            }
            assertEquals(1, registry.getHighlighters().size());
            assertInstanceOf(OrpClaimsHighlighter.class, registry.getHighlighters().get(0));
        }
        // Putting the earlier session back keeps the shared game's map state intact for the other
        // tests.
        WorldMapSession.setCurrentSession(before);
    }

    @Test
    void chunkColoursFollowNeighbours() {
        ServerPlayer bob = game.login("Bob", false);
        cmd(bob, "orp team create blue");
        // Bob's blue claim at 10,11 and Dev's red claim at 11,10 border chunk 10,10 on two sides,
        // so its five colour values differ by side. Unclaimed chunk 9,10 gets no highlight at all.
        claimAt(bob, 10, 11);
        claimAt(dev, 10, 10);
        claimAt(dev, 11, 10);
        assertEquals("colours 3366CC46 3366CCD2 3366CC46 3366CCD2 3366CCD2; tooltip ORP: red — Team online / grace period",
                game.highlight(OW, 10, 10));
        assertNull(game.highlight(OW, 9, 10));
    }

    @Test
    void serverAndProtectedClaimTooltips() {
        ServerPlayer carol = game.login("Carol", false);
        cmd(carol, "orp team create green");
        claimAt(carol, 30, 30);
        // An offline time of 0 lets Carol's logout put her claim into offline protection at once.
        // The admin server claim next door then shows the server colour and tooltip instead of a
        // team's.
        cmd(null, "orp_setoffline 0");
        game.logout(carol);
        cmd(null, "orp admin serverclaim 31 30");
        assertEquals("colours FF333346 FF3333D2 FF3333D2 FF3333D2 FF3333D2; tooltip ORP: Server — Permanent server claim",
                game.highlight(OW, 31, 30));
        assertTrue(game.highlight(OW, 30, 30).endsWith("; tooltip ORP: green — Offline protection active"));
    }

    @Test
    void mapClaimModeClicks() {
        game.openMap();
        // With claim mode off, the map draws no ORP hint lines.
        assertEquals(List.of(), game.renderMap());
        // The point 100,15 is expected to hit the claim-mode button, while 300,300 lands on the
        // map itself.
        assertEquals("pressed ORP Claim Mode: ON", game.click(GLFW.GLFW_MOUSE_BUTTON_LEFT, 100, 15));
        assertEquals(List.of("ORP: left-click claim/toggle | right-click unclaim",
                "OP: Shift+left-click server claim | right-click force-unclaim"), game.renderMap());
        // Block x 40*16+5 = 645 and z -3 fall in chunk 40,-1, because -3 divided by 16 rounds down
        // to -1.
        game.cursor(OW, 40 * 16 + 5, -3);
        assertEquals("taken by ORP", game.click(GLFW.GLFW_MOUSE_BUTTON_LEFT, 300, 300));
        assertEquals("red", ClientClaimCache.get(OW, 40, -1).team());
        assertEquals("taken by ORP", game.click(GLFW.GLFW_MOUSE_BUTTON_RIGHT, 300, 300));
        assertNull(ClientClaimCache.get(OW, 40, -1));
        // Shift is released right after this click so that later clicks in the test act as plain
        // clicks.
        game.shift(true);
        game.click(GLFW.GLFW_MOUSE_BUTTON_LEFT, 300, 300);
        game.shift(false);
        assertTrue(ClientClaimCache.get(OW, 40, -1).serverClaim());
        // With no dimension under the cursor there is no mapped chunk, so the click is still taken
        // but only posts a chat hint.
        game.cursor(null, 0, 0);
        chat().clear();
        assertEquals("taken by ORP", game.click(GLFW.GLFW_MOUSE_BUTTON_LEFT, 300, 300));
        assertEquals(List.of("chat: [ORP Map] Move the cursor over a mapped chunk first."), chat());
        // Turning claim mode off lets clicks pass through to the map and removes the hint lines.
        // It also leaves the shared toggle OFF for the other tests.
        assertEquals("pressed ORP Claim Mode: OFF", game.click(GLFW.GLFW_MOUSE_BUTTON_LEFT, 100, 15));
        assertEquals("passed to the map", game.click(GLFW.GLFW_MOUSE_BUTTON_LEFT, 300, 300));
        assertEquals(List.of(), game.renderMap());
    }
}
