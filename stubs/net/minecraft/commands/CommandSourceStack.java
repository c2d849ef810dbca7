// Stand-in for Minecraft's CommandSourceStack (Mojang and 1.20.1 SRG names): who runs a command, with
// its level, permission level and where its replies go.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Entity entity;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Entity entity, int permissionLevel) {
        this.server = server;
        this.level = level;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
    }

    public Entity getEntity() { return entity; }
    public MinecraftServer getServer() { return server; }
    public MinecraftServer m_81377_() { return server; }
    public ServerLevel getLevel() { return level; }
    public ServerLevel m_81372_() { return level; }

    public boolean hasPermission(int level) { return permissionLevel >= level; }
    public boolean m_6761_(int level) { return hasPermission(level); }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException("A player is required to run this command here");
    }
    public ServerPlayer m_81375_() throws CommandSyntaxException { return getPlayerOrException(); }

    /**
     * allowLogging is ignored here; Minecraft uses it to also broadcast the message to online
     * operators and the log.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        if (entity instanceof ServerPlayer player) player.sendSystemMessage(message.get());
        else server.consoleMessages.add(message.get().getString());
    }
    public void m_288197_(Supplier<Component> message, boolean allowLogging) { sendSuccess(message, allowLogging); }

    /**
     * Minecraft sends a failure as red text; this stub instead prefixes the text with "failure: ".
     */
    public void sendFailure(Component message) {
        if (entity instanceof ServerPlayer player) player.messages.add("failure: " + message.getString());
        else server.consoleMessages.add("failure: " + message.getString());
    }
    public void m_81352_(Component message) { sendFailure(message); }
}
