/*
 * Runs a ForgeGame from a script on standard input. main reads each line, run and its helpers
 * player and map split it into words and call the matching ForgeGame method, and print then writes
 * out and clears every queued message. A line that throws a RuntimeException prints an error, and
 * the script goes on with the next line. At the end of input, stop logs everyone out and saves.
 */
package example;

import com.quamevan.offlineraidforge.network.MapClaimBatchMessage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

import org.lwjgl.glfw.GLFW;

/**
 * Plays a Forge client (with Xaero's World Map unless --no-xaero is given) and its integrated server
 * for the Forge mod, in the current folder (run/). Reads one action a line from standard input until
 * its end, then leaves the world, which saves it; see README.md.
 */
public final class ForgeExample {
    private ForgeExample() {}

    public static void main(String[] args) throws Exception {
        // Xaero's World Map is included unless --no-xaero appears among the arguments, and the
        // client's user is Dev, so a later login Dev becomes the client's own player.
        ForgeGame game = new ForgeGame(Path.of(""), !Arrays.asList(args).contains("--no-xaero"), "Dev");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            // Only lines whose very first character is # are skipped; an indented "  # x" is
            // trimmed and reaches run, where # is looked up as a player name and fails with an
            // error line.
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                run(game, line.trim().split("\\s+"));
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
            print(game);
        }
        game.stop();
    }

    /**
     * Prints in a fixed order (server players, then the client's player, then the console) and
     * clears each queue, so no message is printed twice.
     */
    private static void print(ForgeGame game) {
        game.server.m_6846_().m_11314_().forEach(p -> {
            p.messages.forEach(m -> System.out.println("[" + p.getGameProfile().getName() + "] " + m));
            p.messages.clear();
        });
        // login sets f_91074_ for the client's own user and logout clears it; while it is null
        // this block is skipped.
        if (game.client.f_91074_ != null) {
            game.client.f_91074_.messages.forEach(m -> System.out.println("[client] " + m));
            game.client.f_91074_.messages.clear();
        }
        game.server.consoleMessages.forEach(m -> System.out.println("[console] " + m));
        game.server.consoleMessages.clear();
    }

    private static void run(ForgeGame game, String[] w) {
        switch (w[0]) {
            case "login" -> game.login(w[1], w.length > 2 && w[2].equals("op"));
            case "logout" -> game.logout(game.player(w[1]));
            case "console" -> game.command(game.server.createCommandSourceStack(), String.join(" ", Arrays.copyOfRange(w, 1, w.length)));
            case "tick" -> game.tick(Integer.parseInt(w[1]));
            // The dimension is an optional sixth word and defaults to the overworld; explode takes
            // the same layout with a radius where the block id would be.
            case "setblock" -> game.setBlock(w.length > 5 ? w[5] : "minecraft:overworld", pos(w, 1), w[4]);
            case "explode" -> System.out.println("explosion destroys: "
                    + game.explode(w.length > 5 ? w[5] : "minecraft:overworld", pos(w, 1), Integer.parseInt(w[4])));
            case "map" -> map(game, w);
            case "highlight" -> System.out.println("highlight: " + game.highlight(w[1], Integer.parseInt(w[2]), Integer.parseInt(w[3])));
            case "batch" -> {
                List<ChunkPos> chunks = new ArrayList<>();
                for (String xz : Arrays.copyOfRange(w, 3, w.length)) {
                    // Each word after the first three is an x,z pair of chunk coordinates: batch A
                    // 1 0,0 -1,2 sends chunks (0,0) and (-1,2), and a word without a comma throws
                    // on index 1.
                    chunks.add(new ChunkPos(Integer.parseInt(xz.split(",")[0]), Integer.parseInt(xz.split(",")[1])));
                }
                // w[2] must fit a byte, -128 to 127, or Byte.parseByte throws
                // NumberFormatException, which main prints.
                game.sendToServer(new MapClaimBatchMessage(w[1], chunks, Byte.parseByte(w[2])));
            }
            // Any other first word is taken as an online player's name; game.player throws when
            // nobody by that name is online.
            default -> player(game, game.player(w[0]), w);
        }
    }

    /** Lines that start with a player's name: NAME ACTION ARGS. */
    private static void player(ForgeGame game, ServerPlayer p, String[] w) {
        switch (w[1]) {
            case "cmd" -> game.command(p.createCommandSourceStack(), String.join(" ", Arrays.copyOfRange(w, 2, w.length)));
            case "move" -> game.move(p, pos(w, 2), w.length > 5 ? w[5] : "minecraft:overworld");
            // Any word but on, a misspelt one included, turns the setting off; creative reads its
            // word the same way.
            case "sneak" -> p.setShiftKeyDown(w[2].equals("on"));
            case "creative" -> p.getAbilities().instabuild = w[2].equals("on");
            case "break" -> System.out.println(game.breakBlock(p, pos(w, 2)) ? "broken" : "cancelled");
            case "place" -> System.out.println(game.placeBlock(p, pos(w, 2), w[5]) ? "placed" : "cancelled");
            case "use" -> System.out.println(game.rightClickBlock(p, pos(w, 2)) ? "used" : "cancelled");
            case "interact" -> System.out.println(game.interactEntity(p, w[2], pos(w, 3)) ? "interacted" : "cancelled");
            case "hurt" -> System.out.println(game.hurt(p, game.player(w[2])) ? "hit" : "cancelled");
            default -> throw new IllegalArgumentException("unknown action " + w[1]);
        }
    }

    private static void map(ForgeGame game, String[] w) {
        switch (w[1]) {
            case "open" -> game.openMap();
            case "render" -> System.out.println("drawn: " + game.renderMap());
            case "cursor" -> game.cursor(w[2], Integer.parseInt(w[3]), Integer.parseInt(w[4]));
            case "off" -> game.cursor(null, 0, 0);
            case "shift" -> game.shift(w[2].equals("on"));
            // Any button word but right means the left button; both coordinates must be given to
            // be used, so map click left 10 clicks at 200, 200.
            case "click" -> System.out.println(game.click(
                    w[2].equals("right") ? GLFW.GLFW_MOUSE_BUTTON_RIGHT : GLFW.GLFW_MOUSE_BUTTON_LEFT,
                    w.length > 4 ? Double.parseDouble(w[3]) : 200, w.length > 4 ? Double.parseDouble(w[4]) : 200));
            default -> throw new IllegalArgumentException("unknown map action " + w[1]);
        }
    }

    private static BlockPos pos(String[] w, int from) {
        return new BlockPos(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }
}
