/*
 * Runs the /orp chat command. The executor picks a subcommand from the first argument and passes
 * the remaining words, cut off by tail, to one handler per area: status, team, claim, unclaim,
 * claimmode, bypass or admin. Handlers read and change the shared state from
 * OrpSavedData.get(server) and OrpConfig. They report through line or CommandBase notification,
 * and abort by throwing CommandException through fail or WrongUsageException. Each handler that
 * changes claims, team membership or the grace time then calls NetworkHandler.broadcastClaims. Tab
 * completion follows the same tree of words.
 */
package com.quamevan.offlineraidforge.command;

import com.quamevan.offlineraidforge.config.OrpConfig;
import com.quamevan.offlineraidforge.data.OrpSavedData;
import com.quamevan.offlineraidforge.network.NetworkHandler;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;

public final class OrpCommand extends CommandBase {
    /**
     * Target chunk for admin subcommands, as a dimension id plus chunk coordinates, built only by
     * parseLocation.
     */
    private static final class Location {
        final int dimension;
        final int chunkX;
        final int chunkZ;
        Location(int dimension, int chunkX, int chunkZ) { this.dimension = dimension; this.chunkX = chunkX; this.chunkZ = chunkZ; }
    }

    @Override public String func_71517_b() { return "orp"; }
    @Override public String func_71518_a(ICommandSender sender) { return "/orp help"; }
    /**
     * Returns 0 even though several subcommands are OP-only, because those branches check
     * permission themselves through requireOp.
     */
    @Override public int func_82362_a() { return 0; }

    /**
     * The first word selects the handler and is compared case-insensitively. Handlers receive the
     * argument array without that word, so args[0] inside a handler is the second word the user
     * typed.
     */
    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        // An empty command and "help" both list usage before the switch, so args[0] is only read
        // once the array is known to be non-empty.
        if (args.length == 0 || "help".equalsIgnoreCase(args[0])) {
            help(sender);
            return;
        }
        switch (args[0].toLowerCase()) {
            case "status": status(server, sender); break;
            case "team": team(server, sender, tail(args)); break;
            case "claim": claim(server, sender, tail(args)); break;
            case "unclaim": unclaim(server, sender); break;
            case "claimmode": claimMode(sender, tail(args)); break;
            case "bypass": bypass(server, sender, tail(args)); break;
            case "admin": admin(server, sender, tail(args)); break;
            // Unknown subcommands throw the short "/orp help" usage rather than printing the full
            // list.
            default: throw new WrongUsageException(func_71518_a(sender));
        }
    }

    /**
     * Prints one chat line per form the dispatcher accepts, including the separate /orp_setoffline
     * command. When a subcommand is added or changed, this list must be updated by hand.
     */
    private static void help(ICommandSender sender) {
        line(sender, TextFormatting.GOLD + "=== Offline Raid Protection: Forge 1.12.2 ===");
        line(sender, "/orp - show this help");
        line(sender, "/orp help - show this help");
        line(sender, "/orp status - show ORP settings and counts");
        line(sender, "/orp team create <name> - create a team");
        line(sender, "/orp team invite <onlinePlayer> - invite a player");
        line(sender, "/orp team accept <team> - accept an invitation");
        line(sender, "/orp team leave - leave your team");
        line(sender, "/orp team info - show your team information");
        line(sender, "/orp claim - claim your current chunk");
        line(sender, "/orp claim info - inspect your current chunk");
        line(sender, "/orp unclaim - unclaim your current chunk");
        line(sender, "/orp claimmode - toggle interactive Xaero map claiming");
        line(sender, "/orp bypass on|off " + TextFormatting.GRAY + "(OP)");
        line(sender, "/orp admin enderchest enable|disable " + TextFormatting.GRAY + "(OP)");
        line(sender, "/orp admin teamdamage enable|disable " + TextFormatting.GRAY + "(OP)");
        line(sender, "/orp admin serverclaim " + TextFormatting.GRAY + "(OP, current chunk)");
        line(sender, "/orp admin serverclaim <chunkX> <chunkZ> [dimension] " + TextFormatting.GRAY + "(OP)");
        line(sender, "/orp admin serverunclaim " + TextFormatting.GRAY + "(OP, current chunk)");
        line(sender, "/orp admin serverunclaim <chunkX> <chunkZ> [dimension] " + TextFormatting.GRAY + "(OP)");
        line(sender, "/orp admin unclaim " + TextFormatting.GRAY + "(OP, current chunk)");
        line(sender, "/orp admin unclaim <chunkX> <chunkZ> [dimension] " + TextFormatting.GRAY + "(OP)");
        line(sender, "/orp admin unclaimradius <radius> " + TextFormatting.GRAY + "(OP, around player)");
        line(sender, "/orp admin unclaimradius <radius> <chunkX> <chunkZ> [dimension] " + TextFormatting.GRAY + "(OP)");
        line(sender, "/orp admin deleteteam <team> " + TextFormatting.GRAY + "(OP)");
        line(sender, "/orp admin setoffline <minutes> " + TextFormatting.GRAY + "(OP)");
        line(sender, "/orp_setoffline <minutes> " + TextFormatting.GRAY + "(legacy OP alias)");
    }

    private static void status(MinecraftServer server, ICommandSender sender) {
        OrpSavedData data = OrpSavedData.get(server);
        line(sender, "ORP enabled: " + OrpConfig.enabled);
        // The grace time is stored in seconds and shown as fractional minutes too, e.g. 90 seconds
        // prints "(1.5 minutes)".
        line(sender, "Offline grace: " + OrpConfig.offlineGraceSeconds + " seconds ("
                + (OrpConfig.offlineGraceSeconds / 60.0D) + " minutes)");
        line(sender, "Teams: " + data.listTeams().size() + ", claims: " + data.copyClaims().size());
        line(sender, "Server claims: " + data.getServerClaimCount());
        line(sender, "Team damage enabled: " + data.isTeamDamageEnabled());
        line(sender, "Ender chests enabled: " + data.isEnderChestEnabled());
    }

    /**
     * Handles team management for the calling player. Every branch after the empty check needs a
     * player sender.
     */
    private static void team(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        // The empty-argument usage error is thrown before requirePlayer, so a bare "/orp team"
        // reports usage even from a non-player sender.
        if (args.length == 0) throw new WrongUsageException("/orp team <create|invite|accept|leave|info>");
        EntityPlayerMP player = requirePlayer(sender);
        OrpSavedData data = OrpSavedData.get(server);
        switch (args[0].toLowerCase()) {
            case "create":
                if (args.length != 2) throw new WrongUsageException("/orp team create <name>");
                // createTeam returns false for several causes that this handler cannot tell apart,
                // so the failure message names all of them.
                if (!data.createTeam(args[1], player.func_110124_au()))
                    fail("Team exists, name is invalid, or you are already in a team.");
                line(sender, TextFormatting.GREEN + "Created team: " + args[1]);
                NetworkHandler.broadcastClaims(server);
                break;
            case "invite":
                if (args.length != 2) throw new WrongUsageException("/orp team invite <onlinePlayer>");
                // Only players currently online can be found by name here. fail always throws, so
                // the lines below run only with a non-null target.
                EntityPlayerMP target = server.func_184103_al().func_152612_a(args[1]);
                if (target == null) fail("Player is not online: " + args[1]);
                if (!data.invite(player.func_110124_au(), target.func_110124_au()))
                    fail("Invite failed. You need a team and the player must not already have one.");
                line(sender, TextFormatting.GREEN + "Invited " + target.func_70005_c_() + ".");
                // The invitee's message repeats the inviter's current team name as the argument
                // they must pass to accept.
                target.func_145747_a(new TextComponentString(TextFormatting.YELLOW + "You were invited to "
                        + data.getTeamOf(player.func_110124_au()) + ". Use /orp team accept " + data.getTeamOf(player.func_110124_au())));
                break;
            case "accept":
                if (args.length != 2) throw new WrongUsageException("/orp team accept <team>");
                // The team name is passed exactly as typed. Whether it must match case is up to
                // acceptInvite.
                if (!data.acceptInvite(player.func_110124_au(), args[1]))
                    fail("No matching invitation, or you already belong to a team.");
                line(sender, TextFormatting.GREEN + "Joined team: " + args[1]);
                NetworkHandler.broadcastClaims(server);
                break;
            case "leave":
                if (args.length != 1) throw new WrongUsageException("/orp team leave");
                if (!data.leave(player.func_110124_au())) fail("You are not in a team.");
                line(sender, TextFormatting.GREEN + "You left your team.");
                NetworkHandler.broadcastClaims(server);
                break;
            // Read-only branch. It does not check the argument count and does not broadcast.
            case "info":
                String name = data.getTeamOf(player.func_110124_au());
                // fail throws, so the later lookups always receive a non-null team name.
                if (name == null) fail("You are not in a team.");
                line(sender, "Team: " + name);
                line(sender, "Leader: " + data.getLeaderName(server, name));
                line(sender, "Members: " + data.getMemberCount(name));
                line(sender, "Any member online: " + data.anyMemberOnline(server, name));
                break;
            default:
                throw new WrongUsageException("/orp team <create|invite|accept|leave|info>");
        }
    }

    /**
     * The target is always the chunk containing the player's current block position, in the
     * player's dimension. Only "claim info" inspects instead of claiming.
     */
    private static void claim(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        EntityPlayerMP player = requirePlayer(sender);
        OrpSavedData data = OrpSavedData.get(server);
        int dimension = player.field_71093_bK;
        ChunkPos pos = new ChunkPos(player.func_180425_c());
        // "info" is matched only as the single argument. Any other non-empty argument list falls
        // through to the usage error below.
        if (args.length == 1 && "info".equalsIgnoreCase(args[0])) {
            String owner = data.getClaimOwner(dimension, pos);
            if (owner == null) line(sender, "Chunk " + pos.field_77276_a + "," + pos.field_77275_b + " in dimension " + dimension + " is unclaimed.");
            else {
                // Online and protected status are computed for every owner, but they are printed
                // only for team owners. Server claims get a fixed message.
                boolean online = data.anyMemberOnline(server, owner);
                boolean protectedNow = data.isTeamProtected(server, owner);
                if (OrpSavedData.isServerClaimOwner(owner))
                    line(sender, "Claimed by Server (permanently protected).");
                else
                    line(sender, "Claimed by " + owner + " (online=" + online + ", protected=" + protectedNow + ").");
            }
            return;
        }
        if (args.length != 0) throw new WrongUsageException("/orp claim [info]");
        String team = data.getTeamOf(player.func_110124_au());
        // A team is required before the claim call, because claims are recorded under the team's
        // name, not the player's.
        if (team == null) fail("You must join a team before claiming chunks.");
        if (!data.claim(dimension, pos, team)) fail("This chunk is already claimed or the claim could not be created.");
        line(sender, TextFormatting.GREEN + "Claimed chunk " + pos.field_77276_a + "," + pos.field_77275_b + " in dimension " + dimension + " for " + team + ".");
        NetworkHandler.broadcastClaims(server);
    }

    /**
     * Removes the claim on the player's current chunk only if it belongs to the player's own team.
     * Admins use "/orp admin unclaim" to remove any claim.
     */
    private static void unclaim(MinecraftServer server, ICommandSender sender) throws CommandException {
        EntityPlayerMP player = requirePlayer(sender);
        OrpSavedData data = OrpSavedData.get(server);
        String team = data.getTeamOf(player.func_110124_au());
        if (team == null) fail("You are not in a team.");
        ChunkPos pos = new ChunkPos(player.func_180425_c());
        // unclaim receives the team, so a chunk that is claimed by another team or not claimed at
        // all fails the same way.
        if (!data.unclaim(player.field_71093_bK, pos, team)) fail("This chunk is not claimed by your team.");
        line(sender, TextFormatting.GREEN + "Unclaimed chunk " + pos.field_77276_a + "," + pos.field_77275_b + " in dimension " + player.field_71093_bK + ".");
        NetworkHandler.broadcastClaims(server);
    }

    /**
     * Takes no arguments. The toggle and any client feedback are left to NetworkHandler.
     */
    private static void claimMode(ICommandSender sender, String[] args) throws CommandException {
        if (args.length != 0) throw new WrongUsageException("/orp claimmode");
        NetworkHandler.toggleClaimMode(requirePlayer(sender));
    }

    /**
     * The OP check comes first, then the player check, then argument validation. Bypass is stored
     * per player UUID, so it cannot be set for another player or from a non-player sender.
     */
    private static void bypass(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        requireOp(sender);
        EntityPlayerMP player = requirePlayer(sender);
        if (args.length != 1 || (!"on".equalsIgnoreCase(args[0]) && !"off".equalsIgnoreCase(args[0])))
            throw new WrongUsageException("/orp bypass on|off");
        // The argument was already checked to be "on" or "off", so anything not "on" means off.
        boolean enabled = "on".equalsIgnoreCase(args[0]);
        OrpSavedData.get(server).setOpBypassing(player.func_110124_au(), enabled);
        line(sender, "ORP bypass " + (enabled ? "enabled" : "disabled") + " for you.");
    }

    /**
     * Not static, unlike the other handlers, because each success passes this command to
     * func_152373_a along with the sender.
     */
    private void admin(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        requireOp(sender);
        // Permission is checked before the argument count, so non-OPs get the permission error
        // even for a bare "/orp admin".
        if (args.length == 0) throw new WrongUsageException("/orp admin <enderchest|teamdamage|serverclaim|serverunclaim|unclaim|unclaimradius|deleteteam|setoffline>");
        OrpSavedData data = OrpSavedData.get(server);
        switch (args[0].toLowerCase()) {
            case "enderchest":
                // Only the exact words enable or disable are accepted, in any case. Other values
                // give usage rather than being treated as disable.
                if (args.length != 2 || (!"enable".equalsIgnoreCase(args[1]) && !"disable".equalsIgnoreCase(args[1])))
                    throw new WrongUsageException("/orp admin enderchest enable|disable");
                boolean enderChest = "enable".equalsIgnoreCase(args[1]);
                data.setEnderChestEnabled(enderChest);
                // Only the flag is changed here. The message says inventories are preserved, which
                // depends on how the ender-chest flag is applied elsewhere.
                CommandBase.func_152373_a(sender, this, "Ender chests " + (enderChest ? "enabled." : "disabled; inventories were preserved."));
                break;
            case "teamdamage":
                if (args.length != 2 || (!"enable".equalsIgnoreCase(args[1]) && !"disable".equalsIgnoreCase(args[1])))
                    throw new WrongUsageException("/orp admin teamdamage enable|disable");
                boolean enabled = "enable".equalsIgnoreCase(args[1]);
                data.setTeamDamageEnabled(enabled);
                CommandBase.func_152373_a(sender, this, "Damage between members of the same team " + (enabled ? "enabled." : "disabled."));
                break;
            case "serverclaim":
                // Coordinates start after the subcommand word at offset 1. With no coordinates the
                // sender's own chunk is used, which requires a player sender.
                Location serverTarget = parseLocation(sender, args, 1, "/orp admin serverclaim [chunkX chunkZ [dimension]]");
                // claimForServer fails only when the chunk is already a server claim, per the
                // message. What happens to an existing team claim there is decided by
                // OrpSavedData.
                if (!data.claimForServer(serverTarget.dimension, new ChunkPos(serverTarget.chunkX, serverTarget.chunkZ)))
                    fail("That chunk is already a server claim.");
                CommandBase.func_152373_a(sender, this, "Server claimed chunk " + serverTarget.chunkX + "," + serverTarget.chunkZ + " in dimension " + serverTarget.dimension + ".");
                NetworkHandler.broadcastClaims(server);
                break;
            case "serverunclaim":
                Location serverRemoveTarget = parseLocation(sender, args, 1, "/orp admin serverunclaim [chunkX chunkZ [dimension]]");
                if (!data.unclaimForServer(serverRemoveTarget.dimension, new ChunkPos(serverRemoveTarget.chunkX, serverRemoveTarget.chunkZ)))
                    fail("That chunk is not a server claim.");
                CommandBase.func_152373_a(sender, this, "Removed server claim at " + serverRemoveTarget.chunkX + "," + serverRemoveTarget.chunkZ + " in dimension " + serverRemoveTarget.dimension + ".");
                NetworkHandler.broadcastClaims(server);
                break;
            case "unclaim":
                Location target = parseLocation(sender, args, 1, "/orp admin unclaim [chunkX chunkZ [dimension]]");
                // forceUnclaim ignores the owning team, unlike the player unclaim path.
                if (!data.forceUnclaim(target.dimension, new ChunkPos(target.chunkX, target.chunkZ)))
                    fail("That chunk is not claimed.");
                CommandBase.func_152373_a(sender, this, "Admin unclaimed chunk " + target.chunkX + "," + target.chunkZ + " in dimension " + target.dimension + ".");
                NetworkHandler.broadcastClaims(server);
                break;
            case "unclaimradius":
                if (args.length < 2) throw new WrongUsageException("/orp admin unclaimradius <radius> [chunkX chunkZ [dimension]]");
                // The radius comes before the optional location, so parseLocation starts at offset
                // 2. For example, "unclaimradius 2 10 -5" covers chunks 8..12 in x and -7..-3 in z
                // if the radius is applied as a square, as the message states.
                int radius = parseNonNegative(args[1], "radius");
                Location area = parseLocation(sender, args, 2, "/orp admin unclaimradius <radius> [chunkX chunkZ [dimension]]");
                // Broadcasts even when the count is zero, since the count is only reported and
                // never checked.
                int removed = data.forceUnclaimRadius(area.dimension, area.chunkX, area.chunkZ, radius);
                CommandBase.func_152373_a(sender, this, "Removed " + removed + " claim(s) in a square radius of " + radius + " chunk(s).");
                NetworkHandler.broadcastClaims(server);
                break;
            case "deleteteam":
                if (args.length != 2) throw new WrongUsageException("/orp admin deleteteam <team>");
                if (!data.deleteTeam(args[1])) fail("Team not found: " + args[1]);
                CommandBase.func_152373_a(sender, this, "Deleted team " + args[1] + " and all of its claims.");
                NetworkHandler.broadcastClaims(server);
                break;
            case "setoffline":
                if (args.length != 2) throw new WrongUsageException("/orp admin setoffline <minutes>");
                // Checks zero or greater, then at most 1440 minutes (one day). For example, 30
                // minutes is stored as 1800 seconds. The upper bound also keeps minutes * 60 well
                // inside int range.
                int minutes = parseNonNegative(args[1], "minutes");
                if (minutes > 1440) fail("Maximum is 1440 minutes.");
                // OrpConfig writes the value to config, per the message, so it outlives a restart,
                // unlike the runtime flags kept in OrpSavedData.
                OrpConfig.setOfflineGraceSeconds(minutes * 60);
                CommandBase.func_152373_a(sender, this,
                        "Offline protection grace set to " + minutes + " minute(s) and saved to config.");
                NetworkHandler.broadcastClaims(server);
                break;
            default:
                throw new WrongUsageException("/orp admin <enderchest|teamdamage|serverclaim|serverunclaim|unclaim|unclaimradius|deleteteam|setoffline>");
        }
    }

    /**
     * Reads an optional chunk X and Z plus an optional dimension starting at offset. For example,
     * offset 1 with args ["unclaim","3","-4"] gives remaining 2, x=3, z=-4, and the sender's
     * dimension. With remaining 0, the sender's current chunk and dimension are used.
     */
    private static Location parseLocation(ICommandSender sender, String[] args, int offset, String usage)
            throws CommandException {
        int remaining = args.length - offset;
        if (remaining == 0) {
            EntityPlayerMP player = requirePlayer(sender);
            ChunkPos pos = new ChunkPos(player.func_180425_c());
            return new Location(player.field_71093_bK, pos.field_77276_a, pos.field_77275_b);
        }
        // One argument (X without Z) or more than three is rejected with the caller's own usage
        // string.
        if (remaining != 2 && remaining != 3) throw new WrongUsageException(usage);
        int x = func_175755_a(args[offset]);
        int z = func_175755_a(args[offset + 1]);
        // Without an explicit dimension, the sender must be a player. A console sender has to give
        // all three numbers.
        int dimension = remaining == 3 ? func_175755_a(args[offset + 2]) : requirePlayer(sender).field_71093_bK;
        return new Location(dimension, x, z);
    }

    /**
     * Parses an integer with the command base's parser and then rejects negatives with a message
     * that uses the given label.
     */
    private static int parseNonNegative(String value, String label) throws CommandException {
        int number = func_175755_a(value);
        if (number < 0) fail(label + " must be zero or greater.");
        return number;
    }

    /**
     * Checks permission level 2 under the name "orp", matching the fixed level of the separate
     * /orp_setoffline command.
     */
    private static void requireOp(ICommandSender sender) throws CommandException {
        if (!sender.func_70003_b(2, "orp")) fail("OP permission level 2 is required.");
    }

    /**
     * Wraps the base-class conversion so that handlers can demand a player sender in a single
     * call. Non-player senders end the command with an exception.
     */
    private static EntityPlayerMP requirePlayer(ICommandSender sender) throws CommandException {
        return CommandBase.func_71521_c(sender);
    }

    /**
     * Always throws. Callers use it as if it returned, so code after "if (...) fail(...)" runs
     * only when the check passed.
     */
    private static void fail(String message) throws CommandException { throw new CommandException(message); }
    private static void line(ICommandSender sender, String text) { sender.func_145747_a(new TextComponentString(text)); }
    /**
     * Drops the first word. For example, ["team","create","foo"] becomes ["create","foo"]. A
     * single-element array gives an empty array, which the handlers check.
     */
    private static String[] tail(String[] args) { return Arrays.copyOfRange(args, 1, args.length); }

    /**
     * Completes the word currently being typed, which is the last element. Choices are picked by
     * word position and the earlier words, compared case-insensitively.
     */
    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args, @Nullable BlockPos targetPos) {
        if (args.length == 1) return CommandBase.func_71530_a(args, "help", "status", "team", "claim", "unclaim", "claimmode", "bypass", "admin");
        if (args.length == 2 && "team".equalsIgnoreCase(args[0]))
            return CommandBase.func_71530_a(args, "create", "invite", "accept", "leave", "info");
        // The third word of "team invite" is completed from the server's online player names,
        // matching the online-only lookup in the invite branch.
        if (args.length == 3 && "team".equalsIgnoreCase(args[0]) && "invite".equalsIgnoreCase(args[1]))
            return CommandBase.func_71530_a(args, server.func_71213_z());
        // Team names for accept and deleteteam come from the live saved data on every key press.
        if (args.length == 3 && "team".equalsIgnoreCase(args[0]) && "accept".equalsIgnoreCase(args[1]))
            return CommandBase.func_175762_a(args, OrpSavedData.get(server).listTeams());
        if (args.length == 2 && "claim".equalsIgnoreCase(args[0])) return CommandBase.func_71530_a(args, "info");
        if (args.length == 2 && "bypass".equalsIgnoreCase(args[0])) return CommandBase.func_71530_a(args, "on", "off");
        if (args.length == 2 && "admin".equalsIgnoreCase(args[0]))
            return CommandBase.func_71530_a(args, "enderchest", "teamdamage", "serverclaim", "serverunclaim", "unclaim", "unclaimradius", "deleteteam", "setoffline");
        if (args.length == 3 && "admin".equalsIgnoreCase(args[0]) && "enderchest".equalsIgnoreCase(args[1]))
            return CommandBase.func_71530_a(args, "enable", "disable");
        if (args.length == 3 && "admin".equalsIgnoreCase(args[0]) && "teamdamage".equalsIgnoreCase(args[1]))
            return CommandBase.func_71530_a(args, "enable", "disable");
        if (args.length == 3 && "admin".equalsIgnoreCase(args[0]) && "deleteteam".equalsIgnoreCase(args[1]))
            return CommandBase.func_175762_a(args, OrpSavedData.get(server).listTeams());
        // Positions with no suggestions, such as coordinates, radius or minutes, return an empty
        // list.
        return Collections.emptyList();
    }
}
