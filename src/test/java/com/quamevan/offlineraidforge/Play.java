/*
 * Gives the command and protection tests shared helpers built around one ForgeGame, which start
 * stores in a static field. Every other helper uses that game, so start must be called first, and
 * the game in use is always the most recent one started. The helpers run commands and capture what
 * the sender was told, log players in and place them at chunk centres in the overworld, and read
 * claim owners from OrpSavedData.
 */
package com.quamevan.offlineraidforge;

import com.quamevan.offlineraidforge.data.OrpSavedData;
import example.ForgeGame;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

final class Play {
    /**
     * FAIL is the reply a player gets for a command they cannot see or use, such as an admin
     * command run by a non-OP.
     */
    static final String OW = "minecraft:overworld", FAIL = "failure: Unknown or incomplete command";
    private static ForgeGame game;

    private Play() {}

    static ForgeGame start(Path dir) throws Exception { return game = new ForgeGame(dir, true, "Dev"); }

    /** Runs a command as the player (null: the console); returns what it was told. */
    static String run(ServerPlayer p, String line) {
        List<String> out = p == null ? game.server.consoleMessages : p.messages;
        // Clearing before and after the command means the result holds only this command's
        // messages, and nothing is left over for the next one.
        out.clear();
        game.command(p == null ? game.server.createCommandSourceStack() : p.createCommandSourceStack(), line);
        String told = String.join("\n", out);
        out.clear();
        return told;
    }

    /**
     * Gives the block in the middle of the chunk at y 64; chunk (2, -1) gives block (40, 64, -8).
     */
    static BlockPos pos(int cx, int cz) { return new BlockPos(cx * 16 + 8, 64, cz * 16 + 8); }
    static ServerPlayer login(String name) { return game.login(name, false); }
    static ServerPlayer at(String name, int cx, int cz, String... commands) { return at(login(name), cx, cz, commands); }
    static ServerPlayer op(String name, int cx, int cz, String... commands) { return at(game.login(name, true), cx, cz, commands); }

    /**
     * Moves the player to the chunk centre in the overworld and then runs each command as that
     * player, in the order given.
     */
    static ServerPlayer at(ServerPlayer p, int cx, int cz, String... commands) {
        game.move(p, pos(cx, cz), OW);
        for (String c : commands) run(p, c);
        return p;
    }

    /**
     * Reuses Dev if online, or logs Dev in again so the client has a player.
     */
    static ServerPlayer dev() {
        ServerPlayer p = game.server.m_6846_().getPlayerByName("Dev");
        return p != null ? p : login("Dev");
    }

    /**
     * Puts stone at the chunk centre and clears old messages, so only the break's own notice is
     * left; returns whether the break went through.
     */
    static boolean breakStone(ServerPlayer p, int cx, int cz) {
        game.setBlock(OW, pos(cx, cz), "minecraft:stone");
        p.messages.clear();
        return game.breakBlock(p, pos(cx, cz));
    }

    static OrpSavedData data() { return OrpSavedData.get(game.server); }
    static String owner(String dim, int cx, int cz) { return data().getClaimOwner(dim, new ChunkPos(cx, cz)); }
}
