/*
 * Handles /orp_setoffline <minutes>, an older separate command that sets the offline grace time.
 * It converts minutes to seconds, saves the value through OrpConfig, confirms to the sender and
 * broadcasts through NetworkHandler, like "/orp admin setoffline" does.
 */
package com.quamevan.offlineraidforge.command;

import com.quamevan.offlineraidforge.config.OrpConfig;
import com.quamevan.offlineraidforge.network.NetworkHandler;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.TextComponentString;

public final class OrpSetOfflineCommand extends CommandBase {
    @Override public String func_71517_b() { return "orp_setoffline"; }
    @Override public String func_71518_a(ICommandSender sender) { return "/orp_setoffline <minutes>"; }
    /**
     * Fixed at 2, unlike /orp, which returns 0 and checks permission inside its admin handler.
     */
    @Override public int func_82362_a() { return 2; }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args)
            throws CommandException {
        if (args.length != 1) {
            throw new WrongUsageException(func_71518_a(sender));
        }
        // Passes 0 and 1440 as bounds, the same range the admin setoffline path checks by hand.
        // For example, 60 minutes is stored as 3600 seconds.
        int minutes = func_175764_a(args[0], 0, 1440);
        OrpConfig.setOfflineGraceSeconds(minutes * 60);
        sender.func_145747_a(new TextComponentString(
                "Offline protection grace set to " + minutes + " minute(s) and saved to config."));
        NetworkHandler.broadcastClaims(server);
    }
}
