/*
 * Registers the /orp command tree and a separate /orp_setoffline command with Brigadier, and
 * implements each command as a static handler. Handlers read or change the server's OrpSavedData,
 * and OrpConfig for the grace time. They share a few helpers: data and player lookup, dimension
 * and chunk resolution, and ok or fail for chat replies. After changes to teams, claims or the
 * grace time, handlers call sync, which pushes claims to clients through NetworkHandler. Handlers
 * return 1 on success and 0 through fail, except the radius unclaim, which returns its count plus
 * one.
 */
package com.quamevan.offlineraidforge.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.quamevan.offlineraidforge.config.OrpConfig;
import com.quamevan.offlineraidforge.data.OrpSavedData;
import com.quamevan.offlineraidforge.network.NetworkHandler;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

/**
 * Holds only static members; the private constructor stops anyone creating an instance.
 */
public final class OrpCommands {
    private OrpCommands() { }

    /**
     * Builds the whole tree first and registers it once at the end, so every then call must come
     * before dispatcher.register(root). Because the root itself has executes(help), a bare /orp
     * prints the same list as /orp help.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("orp")
                .executes(OrpCommands::help);

        root.then(Commands.m_82127_("help").executes(OrpCommands::help));

        root.then(Commands.m_82127_("status").executes(OrpCommands::status));

        root.then(teamCommands());

        // The claim literal both executes and has an info child, so /orp claim claims the caller's
        // chunk while /orp claim info only inspects it.
        root.then(Commands.m_82127_("claim")
                .executes(c -> claim(c.getSource()))
                .then(Commands.m_82127_("info").executes(c -> claimInfo(c.getSource()))));

        root.then(Commands.m_82127_("unclaim").executes(c -> unclaim(c.getSource())));

        root.then(Commands.m_82127_("claimmode").executes(c -> claimMode(c.getSource())));

        // requires with 2 on the bypass literal gates both the on and off children, since they can
        // only be reached through it; admin and orp_setoffline use the same check.
        root.then(Commands.m_82127_("bypass")
                .requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("on").executes(c -> bypass(c.getSource(), true)))
                .then(Commands.m_82127_("off").executes(c -> bypass(c.getSource(), false))));

        root.then(adminCommands());

        dispatcher.register(root);

        // A second top-level command that reuses setOffline with the same 0 to 10080 bounds as
        // /orp admin setoffline. Brigadier rejects numbers outside the range before the handler
        // runs; 10080 is 7 × 24 × 60.
        dispatcher.register(Commands.m_82127_("orp_setoffline")
                .requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("minutes", IntegerArgumentType.integer(0, 10080))
                        .executes(c -> setOffline(c.getSource(), IntegerArgumentType.getInteger(c, "minutes")))));
    }

    /**
     * Team names use word(), so they are single tokens. accept and info also run with no argument
     * and pass null, which their handlers read as the caller's own invite or team.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> teamCommands() {
        return Commands.m_82127_("team")
                .then(Commands.m_82127_("create")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .executes(c -> createTeam(c.getSource(), StringArgumentType.getString(c, "name")))))
                .then(Commands.m_82127_("invite")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(c -> invite(c.getSource(), EntityArgument.m_91474_(c, "player")))))
                .then(Commands.m_82127_("accept")
                        .executes(c -> accept(c.getSource(), null))
                        .then(Commands.m_82129_("team", StringArgumentType.word())
                                .executes(c -> accept(c.getSource(), StringArgumentType.getString(c, "team")))))
                .then(Commands.m_82127_("leave").executes(c -> leave(c.getSource())))
                .then(Commands.m_82127_("color")
                        .then(Commands.m_82129_("hex", StringArgumentType.greedyString())
                                .executes(c -> teamColor(c.getSource(), StringArgumentType.getString(c, "hex")))))
                .then(Commands.m_82127_("info")
                        .executes(c -> teamInfo(c.getSource(), null))
                        .then(Commands.m_82129_("team", StringArgumentType.word())
                                .executes(c -> teamInfo(c.getSource(), StringArgumentType.getString(c, "team")))));
    }

    /**
     * The requires on the admin literal covers every child added below, so none of the handlers
     * repeats the check.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> adminCommands() {
        LiteralArgumentBuilder<CommandSourceStack> admin = Commands.m_82127_("admin")
                .requires(s -> s.m_6761_(2));

        admin.then(Commands.m_82127_("enderchest")
                .then(Commands.m_82127_("enable").executes(c -> enderChest(c.getSource(), true)))
                .then(Commands.m_82127_("disable").executes(c -> enderChest(c.getSource(), false))));

        admin.then(Commands.m_82127_("teamdamage")
                .then(Commands.m_82127_("enable").executes(c -> teamDamage(c.getSource(), true)))
                .then(Commands.m_82127_("disable").executes(c -> teamDamage(c.getSource(), false))));

        admin.then(positionCommand("serverclaim", OrpCommands::serverClaim));
        admin.then(positionCommand("serverunclaim", OrpCommands::serverUnclaim));
        admin.then(positionCommand("unclaim", OrpCommands::forceUnclaim));

        // Three forms share forceRadius: radius alone uses the caller's dimension and chunk,
        // adding chunkX chunkZ keeps the caller's dimension, and adding a dimension overrides it.
        // The chunk bounds match positionCommand's.
        admin.then(Commands.m_82127_("unclaimradius")
                .then(Commands.m_82129_("radius", IntegerArgumentType.integer(0, 1000))
                        .executes(c -> forceRadius(c.getSource(), IntegerArgumentType.getInteger(c, "radius"),
                                currentDimension(c.getSource()), currentChunk(c.getSource())))
                        .then(Commands.m_82129_("chunkX", IntegerArgumentType.integer(-1_875_000, 1_875_000))
                                .then(Commands.m_82129_("chunkZ", IntegerArgumentType.integer(-1_875_000, 1_875_000))
                                        .executes(c -> forceRadius(c.getSource(), IntegerArgumentType.getInteger(c, "radius"),
                                                currentDimension(c.getSource()), argChunk(c)))
                                        .then(Commands.m_82129_("dimension", StringArgumentType.greedyString())
                                                .executes(c -> forceRadius(c.getSource(), IntegerArgumentType.getInteger(c, "radius"),
                                                        StringArgumentType.getString(c, "dimension"), argChunk(c))))))));

        admin.then(Commands.m_82127_("deleteteam")
                .then(Commands.m_82129_("team", StringArgumentType.word())
                        .executes(c -> deleteTeam(c.getSource(), StringArgumentType.getString(c, "team")))));

        admin.then(Commands.m_82127_("setoffline")
                .then(Commands.m_82129_("minutes", IntegerArgumentType.integer(0, 10080))
                        .executes(c -> setOffline(c.getSource(), IntegerArgumentType.getInteger(c, "minutes")))));

        return admin;
    }

    /**
     * Builds the same three forms for any single-chunk admin action. With no coordinates it needs
     * a player, because currentChunk goes through player(s). dimension is a greedyString, so it
     * must be the last argument, and it accepts text such as minecraft:the_nether, which word()
     * would reject at the colon.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> positionCommand(String name, PositionAction action) {
        return Commands.m_82127_(name)
                .executes(c -> action.run(c.getSource(), currentDimension(c.getSource()), currentChunk(c.getSource())))
                .then(Commands.m_82129_("chunkX", IntegerArgumentType.integer(-1_875_000, 1_875_000))
                        .then(Commands.m_82129_("chunkZ", IntegerArgumentType.integer(-1_875_000, 1_875_000))
                                .executes(c -> action.run(c.getSource(), currentDimension(c.getSource()), argChunk(c)))
                                .then(Commands.m_82129_("dimension", StringArgumentType.greedyString())
                                        .executes(c -> action.run(c.getSource(), StringArgumentType.getString(c, "dimension"), argChunk(c))))));
    }

    /**
     * Lets serverClaim, serverUnclaim and forceUnclaim be passed as method references to
     * positionCommand, so one builder serves all three.
     */
    private interface PositionAction {
        int run(CommandSourceStack source, String dimension, ChunkPos position);
    }

    /**
     * Lines use § formatting codes; List.of gives a fixed list that is sent line by line.
     */
    private static int help(CommandContext<CommandSourceStack> c) {
        List<String> lines = List.of(
                "§6Offline Raid Protection commands (Forge 1.20.1):",
                "§e/orp§7, §e/orp help§7 - show this complete list",
                "§e/orp status§7 - show protection and server settings",
                "§e/orp team create <name>§7 - create a team",
                "§e/orp team invite <player>§7 - invite a player",
                "§e/orp team accept [team]§7 - accept your invitation",
                "§e/orp team leave§7 - leave your team",
                "§e/orp team color <RRGGBB>§7 - set your team's map color (example: FF8800)",
                "§e/orp team info [team]§7 - view team information",
                "§e/orp claim§7 / §e/orp unclaim§7 - claim or unclaim your current chunk",
                "§e/orp claim info§7 - inspect the current chunk",
                "§e/orp claimmode§7 - toggle interactive Xaero map claiming",
                "§cOP: /orp bypass <on|off>§7 - persistently bypass protected claims",
                "§cOP: /orp admin enderchest <enable|disable>§7 - global Ender Chest access",
                "§cOP: /orp admin teamdamage <enable|disable>§7 - same-team PvP",
                "§cOP: /orp admin serverclaim [chunkX chunkZ [dimension]]§7 - make a permanent server claim",
                "§cOP: /orp admin serverunclaim [chunkX chunkZ [dimension]]§7 - remove a server claim",
                "§cOP: /orp admin unclaim [chunkX chunkZ [dimension]]§7 - remove any claim",
                "§cOP: /orp admin unclaimradius <radius> [chunkX chunkZ [dimension]]§7 - remove claims in a square radius",
                "§cOP: /orp admin deleteteam <team>§7 - delete a team and its claims",
                "§cOP: /orp admin setoffline <minutes>§7 - set the offline grace period",
                "§cOP: /orp_setoffline <minutes>§7 - legacy alias for setoffline",
                "§7Dimension examples: minecraft:overworld, minecraft:the_nether, minecraft:the_end");
        // Each line is a separate chat message, and the supplier builds its Component only when
        // the message is sent.
        lines.forEach(line -> c.getSource().m_288197_(() -> Component.m_237113_(line), false));
        return 1;
    }

    /**
     * Mixes config values with saved-data values, so this is the one reply that shows both the
     * grace period and the per-world toggles.
     */
    private static int status(CommandContext<CommandSourceStack> c) {
        OrpSavedData d = OrpSavedData.get(c.getSource().m_81377_());
        ok(c.getSource(), "Protection: " + onOff(OrpConfig.enabled())
                + "; grace: " + OrpConfig.offlineGraceSeconds() + " seconds"
                + "; team damage: " + onOff(d.isTeamDamageEnabled())
                + "; Ender Chests: " + onOff(d.isEnderChestEnabled())
                + "; server claims: " + d.getServerClaimCount());
        return 1;
    }

    private static int createTeam(CommandSourceStack s, String name) {
        ServerPlayer p = player(s);
        OrpSavedData d = data(s);
        // Every false return from createTeam gives the same message, so the reply cannot tell the
        // possible causes apart.
        if (!d.createTeam(name, p.m_20148_()))
            return fail(s, "Could not create that team. Names must be unique (1-32 characters), and you cannot already be in a team.");
        sync(s);
        ok(s, "Created team " + name + ".");
        return 1;
    }

    private static int invite(CommandSourceStack s, ServerPlayer target) {
        ServerPlayer p = player(s);
        OrpSavedData d = data(s);
        // invite takes the inviter's and the target's m_20148_ values; on false nothing is sent to
        // the target.
        if (!d.invite(p.m_20148_(), target.m_20148_()))
            return fail(s, "You need a team, and the target must not already belong to one.");
        // The team name is read after invite succeeded, so getTeamOf returns the inviter's team
        // here.
        target.m_213846_(Component.m_237113_("[ORP] " + p.m_36316_().getName()
                + " invited you to " + d.getTeamOf(p.m_20148_()) + ". Use /orp team accept."));
        ok(s, "Invited " + target.m_36316_().getName() + ".");
        return 1;
    }

    private static int accept(CommandSourceStack s, String team) {
        ServerPlayer p = player(s);
        OrpSavedData d = data(s);
        String invited = d.getInvite(p.m_20148_());
        // If there is no pending invite, this fails before acceptInvite is called. Without an
        // argument the pending invite's team name is used, so /orp team accept works with no name.
        if (invited == null || !d.acceptInvite(p.m_20148_(), team == null ? invited : team))
            return fail(s, "You do not have a matching team invitation.");
        // Runs only after a successful join and before sync, so the broadcast already reflects the
        // new member.
        d.markMemberSeen(p.m_20148_());
        sync(s);
        ok(s, "Joined team " + invited + ".");
        return 1;
    }

    private static int leave(CommandSourceStack s) {
        ServerPlayer p = player(s);
        OrpSavedData d = data(s);
        if (!d.leave(p.m_20148_())) return fail(s, "You are not in a team.");
        sync(s);
        ok(s, "You left your team.");
        return 1;
    }

    /**
     * Takes a greedyString so that input like "#FF8800" or "ff8800 " reaches this code; word()
     * would reject the leading hash.
     */
    private static int teamColor(CommandSourceStack s, String rawHex) {
        ServerPlayer p = player(s);
        String hex = rawHex.trim();
        if (hex.startsWith("#")) hex = hex.substring(1);
        // The (?i) flag accepts upper and lower case, and exactly six digits are required, so
        // "FFF" or "FF88001" fail here.
        if (!hex.matches("(?i)[0-9a-f]{6}"))
            return fail(s, "Use a six-digit RGB hex color, for example /orp team color FF8800.");

        // Six hex digits always fit in an int. For example, "ff8800" parses to 16746496
        // (0xFF8800); the reply then shows it as #FF8800 through toUpperCase.
        int rgb = Integer.parseInt(hex, 16);
        OrpSavedData d = data(s);
        if (!d.setTeamColor(p.m_20148_(), rgb)) return fail(s, "Join or create a team first.");
        sync(s);
        ok(s, "Set your team's map color to #" + hex.toUpperCase() + ". Existing claims update immediately.");
        return 1;
    }

    private static int teamInfo(CommandSourceStack s, String requested) {
        OrpSavedData d = data(s);
        // With no argument, the caller's own team is used, which needs a player. With a name,
        // findTeam resolves it, so a console source can query any team.
        String team = requested == null ? d.getTeamOf(player(s).m_20148_()) : d.findTeam(requested);
        if (team == null) return fail(s, "Team not found.");
        ok(s, "Team " + team + ": " + d.getMemberCount(team) + " member(s), leader "
                + d.getLeaderName(s.m_81377_(), team) + ", color " + d.getTeamColorHex(team)
                + ", currently " + (d.anyMemberOnline(s.m_81377_(), team) ? "online" : "offline") + '.');
        return 1;
    }

    private static int claim(CommandSourceStack s) {
        ServerPlayer p = player(s);
        OrpSavedData d = data(s);
        String team = d.getTeamOf(p.m_20148_());
        if (team == null) return fail(s, "Join or create a team first.");
        // The owning team is looked up first, so a player without a team fails before any claim is
        // tried. The chunk comes from p.m_146902_() rather than currentChunk.
        if (!d.claim(currentDimension(s), p.m_146902_(), team))
            return fail(s, "This chunk is already claimed.");
        sync(s);
        ok(s, "Claimed chunk " + coords(p.m_146902_()) + " for " + team + ".");
        return 1;
    }

    private static int unclaim(CommandSourceStack s) {
        ServerPlayer p = player(s);
        OrpSavedData d = data(s);
        String team = d.getTeamOf(p.m_20148_());
        // A player with no team and an unowned or foreign chunk both get the same reply, because
        // of the short-circuit ||.
        if (team == null || !d.unclaim(currentDimension(s), p.m_146902_(), team))
            return fail(s, "Your team does not own this chunk.");
        sync(s);
        ok(s, "Unclaimed chunk " + coords(p.m_146902_()) + ".");
        return 1;
    }

    private static int claimInfo(CommandSourceStack s) {
        ChunkPos p = currentChunk(s);
        // A null owner means unclaimed. Otherwise the owner string goes through
        // getClaimDisplayName for the reply and through isTeamProtected for the protected or not
        // wording.
        String owner = data(s).getClaimOwner(currentDimension(s), p);
        ok(s, owner == null ? "Chunk " + coords(p) + " is unclaimed."
                : "Chunk " + coords(p) + " is claimed by " + OrpSavedData.getClaimDisplayName(owner)
                + " and is " + (data(s).isTeamProtected(s.m_81377_(), owner)
                ? "protected now." : "not currently protected."));
        return 1;
    }

    private static int claimMode(CommandSourceStack s) {
        NetworkHandler.toggleClaimMode(player(s));
        return 1;
    }

    private static int bypass(CommandSourceStack s, boolean enabled) {
        ServerPlayer p = player(s);
        // The flag is stored in saved data keyed by the caller's m_20148_ value; no sync follows,
        // unlike the claim-changing handlers.
        data(s).setOpBypassing(p.m_20148_(), enabled);
        ok(s, "OP protection bypass " + onOff(enabled) + ".");
        return 1;
    }

    private static int enderChest(CommandSourceStack s, boolean enabled) {
        // This toggle and the team damage one change only saved data and send no broadcast.
        data(s).setEnderChestEnabled(enabled);
        ok(s, "Ender Chest access " + onOff(enabled) + " globally.");
        return 1;
    }

    private static int teamDamage(CommandSourceStack s, boolean enabled) {
        data(s).setTeamDamageEnabled(enabled);
        ok(s, "Same-team damage " + onOff(enabled) + " globally.");
        return 1;
    }

    private static int serverClaim(CommandSourceStack s, String dim, ChunkPos p) {
        if (!data(s).claimForServer(dim, p)) return fail(s, "That chunk is already a server claim.");
        sync(s);
        ok(s, "Server claimed " + coords(p) + " in " + dim + " permanently.");
        return 1;
    }

    private static int serverUnclaim(CommandSourceStack s, String dim, ChunkPos p) {
        if (!data(s).unclaimForServer(dim, p)) return fail(s, "That chunk is not a server claim.");
        sync(s);
        ok(s, "Removed server claim " + coords(p) + " in " + dim + ".");
        return 1;
    }

    private static int forceUnclaim(CommandSourceStack s, String dim, ChunkPos p) {
        if (!data(s).forceUnclaim(dim, p)) return fail(s, "That chunk is not claimed.");
        sync(s);
        ok(s, "Removed claim " + coords(p) + " in " + dim + ".");
        return 1;
    }

    private static int forceRadius(CommandSourceStack s, int radius, String dim, ChunkPos p) {
        // The ChunkPos is split into its two coordinates for forceUnclaimRadius, which returns how
        // many claims it removed.
        int count = data(s).forceUnclaimRadius(dim, p.f_45578_, p.f_45579_, radius);
        // sync runs even when the count is zero.
        sync(s);
        ok(s, "Removed " + count + " claim(s) within square radius " + radius + " of "
                + coords(p) + " in " + dim + '.');
        // Returns count + 1 so the result stays positive even when nothing was removed; for
        // example, 3 removed claims give 4.
        return count + 1;
    }

    private static int deleteTeam(CommandSourceStack s, String team) {
        if (!data(s).deleteTeam(team)) return fail(s, "Team not found.");
        sync(s);
        ok(s, "Deleted team " + team + " and its claims.");
        return 1;
    }

    private static int setOffline(CommandSourceStack s, int minutes) {
        // Minutes become seconds for the config; 30 gives 1800, and the largest allowed input,
        // 10080, gives 604800, which fits easily in an int.
        OrpConfig.setOfflineGraceSeconds(minutes * 60);
        sync(s);
        ok(s, "Offline protection grace set to " + minutes + " minute(s).");
        return 1;
    }

    private static OrpSavedData data(CommandSourceStack s) { return OrpSavedData.get(s.m_81377_()); }

    private static ServerPlayer player(CommandSourceStack s) {
        // Any exception from m_81375_ is rethrown as IllegalStateException with a readable
        // message, so player-only handlers stop here before they touch saved data.
        try { return s.m_81375_(); }
        catch (Exception e) { throw new IllegalStateException("This command requires a player.", e); }
    }

    private static String currentDimension(CommandSourceStack s) {
        // Builds the dimension string from the source's level. The result goes to the data methods
        // in the same place a typed dimension argument would.
        return s.m_81372_().m_46472_().m_135782_().toString();
    }

    private static ChunkPos currentChunk(CommandSourceStack s) {
        // Takes the chunk from the player's m_20183_ position, so it fails through player(s) when
        // the source has no player.
        return new ChunkPos(player(s).m_20183_());
    }

    private static ChunkPos argChunk(CommandContext<CommandSourceStack> c) {
        // Uses the chunkX and chunkZ argument names, so it may only be called from nodes at or
        // below chunkZ.
        return new ChunkPos(IntegerArgumentType.getInteger(c, "chunkX"),
                IntegerArgumentType.getInteger(c, "chunkZ"));
    }

    /**
     * Formats as x,z, for example 12,-4, in every reply that names a chunk.
     */
    private static String coords(ChunkPos p) { return p.f_45578_ + "," + p.f_45579_; }
    private static String onOff(boolean value) { return value ? "enabled" : "disabled"; }

    private static void sync(CommandSourceStack s) {
        // Sends every claim to clients, not just the chunk that changed.
        NetworkHandler.broadcastClaims(s.m_81377_());
    }

    private static void ok(CommandSourceStack s, String text) {
        // Prefixes every success reply with "[ORP] " and passes false for the boolean flag of
        // m_288197_.
        s.m_288197_(() -> Component.m_237113_("[ORP] " + text), false);
    }

    private static int fail(CommandSourceStack s, String text) {
        // Sends the text through m_81352_ and returns 0, which handlers return directly as their
        // Brigadier result.
        s.m_81352_(Component.m_237113_("[ORP] " + text));
        return 0;
    }
}
