// Stand-in for Minecraft's ServerLevel (Mojang and 1.20.1 SRG names): a server dimension with its
// saved data storage.
package net.minecraft.server.level;

import java.nio.file.Path;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path dataFolder) {
        super(dimension, false);
        this.server = server;
        // Built straight from dataFolder here; Minecraft's ServerLevel gets it from its chunk
        // source.
        this.dataStorage = new DimensionDataStorage(dataFolder);
    }

    @Override public MinecraftServer getServer() { return server; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public DimensionDataStorage m_8895_() { return dataStorage; }
}
