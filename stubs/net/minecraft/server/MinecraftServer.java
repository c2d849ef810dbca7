// Stand-in for Minecraft's MinecraftServer (Mojang and 1.20.1 SRG names): levels, the player list,
// operator permissions, the console and saving. Tasks run at once on the calling thread.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    /** Lines sent to the server console. */
    public final List<String> consoleMessages = new ArrayList<>();

    public MinecraftServer(Path worldFolder) {
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            // All three levels share one data folder here; in Minecraft the Nether and the End
            // each keep saved data in their own folder.
            levels.put(key, new ServerLevel(this, key, worldFolder.resolve("data")));
        }
    }

    public PlayerList getPlayerList() { return playerList; }
    public PlayerList m_6846_() { return playerList; }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel m_129783_() { return overworld(); }

    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }

    public void execute(Runnable task) { task.run(); }

    /**
     * Minecraft takes the level from the operator entry rather than always 4.
     */
    public int getProfilePermissions(GameProfile profile) { return playerList.isOp(profile) ? 4 : 0; }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, overworld(), null, 4);
    }

    public void saveEverything() {
        levels.values().forEach(level -> level.getDataStorage().m_78151_());
    }
}
