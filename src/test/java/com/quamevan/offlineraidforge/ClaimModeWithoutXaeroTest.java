/*
 * Checks that /orp claimmode refuses to start when the game is built with false as the second
 * ForgeGame argument, which the Xaero-using tests set to true. The refusal goes to the list
 * reached through game.client, and the server player's own message list stays empty.
 */
package com.quamevan.offlineraidforge;

import static org.junit.jupiter.api.Assertions.assertEquals;

import example.ForgeGame;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClaimModeWithoutXaeroTest {
    @TempDir
    static Path dir;
    static ForgeGame game;

    @BeforeAll
    static void start() throws Exception {
        game = new ForgeGame(dir, false, "Dev");
    }

    @Test
    void claimModeSaysXaeroIsRequired() {
        ServerPlayer dev = game.login("Dev", false);
        game.command(dev.createCommandSourceStack(), "/orp claimmode");
        // The requirement notice goes to the client-side message list, not to dev.messages.
        assertEquals(List.of("chat: [ORP] Xaero's World Map is required for claim mode."), game.client.f_91074_.messages);
        assertEquals(List.of(), dev.messages);
    }
}
