// Stand-in for Forge's ServerLifecycleHooks: the running server.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    private ServerLifecycleHooks() {}

    public static MinecraftServer getCurrentServer() { return currentServer; }

    /**
     * Just stores it; Forge's posts ServerStartingEvent.
     */
    public static void handleServerStarting(MinecraftServer server) { currentServer = server; }
}
