/*
 * Test helpers that start the offline-raid mod in a NeoForgeGame and drive it through commands.
 * Each command runs either as a logged-in player or as the server console, and each call returns
 * only the replies that command produced. Setup helpers chain logins, positions and commands to
 * build scenarios, such as a team owning a chunk while its members are offline.
 */
package com.quamevan.offlineraidtest;

import com.quamevan.offlineraid.data.ORPSavedData;
import example.NeoForgeGame;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;

final class Orp {
    private Orp() {}

    static NeoForgeGame start(Path dir) throws Exception {
        // Sets the static INSTANCE field of ORPSavedData to null, so a game started later in the
        // same JVM does not find an earlier game's value still set.
        Field f = ORPSavedData.class.getDeclaredField("INSTANCE");
        f.setAccessible(true);
        f.set(null, null);
        return new NeoForgeGame(dir, "com.quamevan.offlineraid", Dist.CLIENT, "Dev");
    }

    static String cmd(NeoForgeGame g, ServerPlayer p, String line) {
        // The list is cleared first so the joined text holds only this command's replies.
        p.messages.clear();
        g.command(p.createCommandSourceStack(), line);
        return String.join("\n", p.messages);
    }

    static String console(NeoForgeGame g, String line) {
        g.server.consoleMessages.clear();
        g.command(g.server.createCommandSourceStack(), line);
        return String.join("\n", g.server.consoleMessages);
    }

    static void grace(NeoForgeGame g, int minutes) {
        ServerPlayer op = g.login("Admin", true);
        cmd(g, op, "orp_setoffline " + minutes);
        g.logout(op);
    }

    static ServerPlayer at(ServerPlayer p, int x, int z) {
        // Y is fixed at 64; only x and z decide which chunk the position falls in.
        p.setPos(new BlockPos(x, 64, z));
        return p;
    }

    /** Founds a team that claims the chunk holding block x, z; the founder logs in again, at 0, 0. */
    static ServerPlayer owner(NeoForgeGame g, String name, String team, int x, int z) {
        ServerPlayer p = at(g.login(name, false), x, z);
        cmd(g, p, "orp team create " + team);
        cmd(g, p, "orp claim");
        g.logout(p);
        return g.login(name, false);
    }

    /** Team Red owns chunk 0,0 and is protected: grace 0, its only member logged out. */
    static void protectedRed(NeoForgeGame g) {
        grace(g, 0);
        g.logout(owner(g, "A", "Red", 0, 0));
    }

    static UUID id(String name) {
        // This follows the well-known offline-mode UUID derivation: a type 3 (MD5-based) UUID of
        // "OfflinePlayer:" plus the name.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }
}
