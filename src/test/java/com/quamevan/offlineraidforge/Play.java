package com.quamevan.offlineraidforge;

import com.quamevan.offlineraidforge.data.OrpSavedData;
import example.ForgeGame;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

final class Play {
    static final String OW = "minecraft:overworld", FAIL = "failure: Unknown or incomplete command";
    private static ForgeGame g;

    private Play() {}

    static ForgeGame start(Path dir) throws Exception { return g = new ForgeGame(dir, true, "Dev"); }

    /** Runs a command as the player (null: the console); returns what it was told. */
    static String run(ServerPlayer p, String line) {
        List<String> out = p == null ? g.server.consoleMessages : p.messages;
        out.clear();
        g.command(p == null ? g.server.createCommandSourceStack() : p.createCommandSourceStack(), line);
        String told = String.join("\n", out);
        out.clear();
        return told;
    }

    static BlockPos pos(int cx, int cz) { return new BlockPos(cx * 16 + 8, 64, cz * 16 + 8); }
    static ServerPlayer login(String name) { return g.login(name, false); }
    static ServerPlayer at(String name, int cx, int cz, String... commands) { return at(login(name), cx, cz, commands); }
    static ServerPlayer op(String name, int cx, int cz, String... commands) { return at(g.login(name, true), cx, cz, commands); }

    static ServerPlayer at(ServerPlayer p, int cx, int cz, String... commands) {
        g.move(p, pos(cx, cz), OW);
        for (String c : commands) run(p, c);
        return p;
    }

    static ServerPlayer dev() {
        ServerPlayer p = g.server.m_6846_().getPlayerByName("Dev");
        return p != null ? p : login("Dev");
    }

    static boolean brk(ServerPlayer p, int cx, int cz) {
        g.setBlock(OW, pos(cx, cz), "minecraft:stone");
        p.messages.clear();
        return g.breakBlock(p, pos(cx, cz));
    }

    static OrpSavedData data() { return OrpSavedData.get(g.server); }
    static String owner(String dim, int cx, int cz) { return data().getClaimOwner(dim, new ChunkPos(cx, cz)); }
}
