// Stand-in for Minecraft's ServerPlayer (Mojang and 1.20.1 SRG names): a player on the server, whose
// permission level comes from the server's operator list.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final MinecraftServer f_8924_;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = this.f_8924_ = server;
    }

    public MinecraftServer getServer() { return server; }

    @Override public boolean hasPermissions(int level) {
        return server.getProfilePermissions(getGameProfile()) >= level;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, (ServerLevel) level(), this, server.getProfilePermissions(getGameProfile()));
    }
}
