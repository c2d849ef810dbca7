/*
 * Runs a NeoForgeGame for the client dist from lines on standard input. Each line that is neither
 * blank nor starts with # is split into at most three parts: the first word, the second, and the
 * unsplit rest, which run and player parse as each action needs. Errors print only their message.
 * After every line the players' and the console's queued messages are printed and cleared.
 */
package example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;

/**
 * Plays a single-player client with its integrated server for the NeoForge mod, in the current
 * folder (run/). Reads one action a line from standard input until its end; see README.md.
 */
public final class NeoForgeExample {
    private NeoForgeExample() {}

    public static void main(String[] args) throws Exception {
        NeoForgeGame game = new NeoForgeGame(Path.of(""), "com.quamevan.offlineraid", Dist.CLIENT, "Dev");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                // The limit 3 keeps the arguments together: Alice place 1 2 3 minecraft:stone
                // gives [Alice, place, 1 2 3 minecraft:stone].
                run(game, line.trim().split("\\s+", 3));
            } catch (RuntimeException e) {
                System.out.println("error: " + e.getMessage());
            }
            game.server.getPlayerList().getPlayers().forEach(p -> {
                p.messages.forEach(m -> System.out.println("[" + p.getGameProfile().getName() + "] " + m));
                p.messages.clear();
            });
            game.server.consoleMessages.forEach(m -> System.out.println("[console] " + m));
            game.server.consoleMessages.clear();
        }
    }

    private static void run(NeoForgeGame game, String[] w) {
        // Empty when the line has only two words, so actions without arguments still have a string
        // to compare.
        String rest = w.length > 2 ? w[2] : "";
        switch (w[0]) {
            case "login" -> game.login(w[1], rest.equals("op"));
            case "logout" -> game.logout(game.player(w[1]));
            case "reload" -> game.reloadConfigs();
            // x is w[1] and rest starts at y: setblock 1 2 3 minecraft:stone reads the position
            // from 1 2 3 minecraft:stone and the block id from token 2 of 2 3 minecraft:stone;
            // explode reads its radius the same way from a[3].
            case "setblock" -> game.setBlock(pos(w[1] + " " + rest), rest.split(" ")[2]);
            case "explode" -> {
                String[] a = (w[1] + " " + rest).split(" ");
                List<BlockPos> gone = game.explode(pos(w[1] + " " + rest), Integer.parseInt(a[3]));
                System.out.println("explosion destroys: " + gone);
            }
            // With a single word after console, rest is empty and the command gets a trailing
            // space.
            case "console" -> game.command(game.server.createCommandSourceStack(), w[1] + " " + rest);
            default -> player(game, game.player(w[0]), w[1], rest);
        }
    }

    /** Lines that start with a player's name: NAME ACTION ARGS. */
    private static void player(NeoForgeGame game, ServerPlayer p, String action, String rest) {
        // Split on single spaces, so two spaces in a row leave an empty token that fails to parse.
        String[] a = rest.split(" ");
        switch (action) {
            case "cmd" -> game.command(p.createCommandSourceStack(), rest);
            case "move" -> {
                // The dimension changes only when a fourth token is given; otherwise the player
                // stays in its level.
                if (a.length > 3) p.setLevel(game.server.getLevel(ResourceKey.create(new ResourceLocation(a[3]))));
                p.setPos(pos(rest));
            }
            case "sneak" -> p.setShiftKeyDown(rest.equals("on"));
            case "creative" -> p.getAbilities().instabuild = rest.equals("on");
            case "break" -> System.out.println(game.breakBlock(p, pos(rest)) ? "broken" : "cancelled");
            case "place" -> {
                System.out.println(game.placeBlock(p, pos(rest), a[3]) ? "placed" : "cancelled");
                System.out.println("inventory: " + p.getInventory().items);
            }
            case "use" -> System.out.println(game.rightClickBlock(p, pos(rest)) ? "used" : "cancelled");
            case "interact" -> System.out.println(game.interactEntity(p, a[0], pos(a[1] + " " + a[2] + " " + a[3])) ? "interacted" : "cancelled");
            default -> throw new IllegalArgumentException("unknown action " + action);
        }
    }

    private static BlockPos pos(String xyz) {
        // Only the first three tokens are read; anything after them, such as a block id or radius,
        // is ignored.
        String[] a = xyz.trim().split(" ");
        return new BlockPos(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]));
    }
}
