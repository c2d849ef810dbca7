/*
 * Registers an operator-only `orp_setoffline` command that takes a non-negative number of minutes
 * and passes it to `ORPProtectionEvents.setOfflineProtectMinutes`. The handler runs three checks
 * in order: the source must be a player, the player must pass `isOp`, and only then is the
 * argument read and applied. `isOp` works through reflection. It first asks the player for
 * permission level 2, and if that gives no Boolean it looks the player's profile up in the
 * server's player list. It returns false whenever neither lookup produces an answer.
 */
package com.quamevan.offlineraid.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.quamevan.offlineraid.OfflineRaidProtection;
import com.quamevan.offlineraid.events.ORPProtectionEvents;

import java.lang.reflect.Method;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber(modid = OfflineRaidProtection.MODID)
public final class ORPTestCommands {
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent e) {
        CommandDispatcher<CommandSourceStack> d = e.getDispatcher();

        d.register(Commands.literal("orp_setoffline")
                .then(Commands.argument("minutes", IntegerArgumentType.integer(0))
                        .executes(ctx -> {
                            ServerPlayer p;
                            // `getPlayerOrException` throws for a source that is not a player,
                            // such as the console. Returning 0 reports that the command did not
                            // succeed.
                            try { p = ctx.getSource().getPlayerOrException(); }
                            catch (Exception ex) {
                                ctx.getSource().sendFailure(Component.literal("This command must be run by a player."));
                                return 0;
                            }
                            if (!isOp(p)) {
                                ctx.getSource().sendFailure(Component.literal("OPs only."));
                                return 0;
                            }
                            int minutes = IntegerArgumentType.getInteger(ctx, "minutes");
                            ORPProtectionEvents.setOfflineProtectMinutes(minutes);
                            // The `true` argument asks Minecraft to also show this success to
                            // other operators, and returning 1 counts as one success.
                            ctx.getSource().sendSuccess(() -> Component.literal("ORP offline protection time set to " + minutes + " minute(s)."), true);
                            return 1;
                        })));
    }

    private static boolean isOp(ServerPlayer p) {
        // 1) Prefer server-side permission check (if present)
        try {
            // `getMethod` only finds public methods, inherited ones included. A missing method
            // throws and is swallowed, which moves on to the fallback.
            Method m = p.getClass().getMethod("hasPermissions", int.class);
            Object out = m.invoke(p, 2);
            // A non-Boolean result also falls through to the op-list check instead of deciding
            // anything.
            if (out instanceof Boolean b) return b;
        } catch (Throwable ignored) { }

        // 2) Fallback: ask the server whether this profile is in the op list.
        try {
            Method getServer = p.getClass().getMethod("getServer");
            Object server = getServer.invoke(p);
            // A null server or player list denies access, because the op list cannot be consulted.
            if (server == null) return false;

            Method getPlayerList = server.getClass().getMethod("getPlayerList");
            Object playerList = getPlayerList.invoke(server);
            if (playerList == null) return false;

            Method getGameProfile = p.getClass().getMethod("getGameProfile");
            Object profile = getGameProfile.invoke(p);

            // `getMethod` matches parameter types exactly, so the lookup uses the runtime class of
            // the profile. If no such method exists, the catch below returns false.
            Method isOp = playerList.getClass().getMethod("isOp", profile.getClass());
            Object out = isOp.invoke(playerList, profile);
            if (!(out instanceof Boolean b)) return false;
            return b;
        } catch (Throwable ignored) {
            // Any reflection failure at this stage denies access rather than granting it.
            return false;
        }
    }
}
