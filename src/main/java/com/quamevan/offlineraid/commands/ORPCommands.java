/*
 * Builds the /orp command tree on a Brigadier dispatcher: help, a status readout of config values,
 * team membership, chunk claims for the caller's team, and admin actions guarded by operator
 * checks. Each team, claim, bypass and admin branch fetches the server's ORPSavedData, runs its
 * checks against it, then calls one of its mutators, reporting through the command source and
 * returning 1 on success or 0 on failure. Operator-only branches first pass through orpIsOp, which
 * probes the source and the player list by reflection. Both radius variants end in the shared
 * unclaimRadius helper.
 */
package com.quamevan.offlineraid.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.quamevan.offlineraid.config.ORPConfig;
import com.quamevan.offlineraid.data.ORPSavedData;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

public final class ORPCommands {

    // Extra safety helper for OP checks across different command source implementations.
    static boolean orpIsOp(CommandSourceStack src) {
        // Decides operator status by trying, in order: a null source (false), a source with no
        // entity (true at once), permission methods found on the source's class, then isOp
        // overloads on the player list.
        if (src == null) return false;

        // Console / some non-player senders have no entity.
        if (src.getEntity() == null) return true;

        ServerPlayer p = null;
        // getPlayerOrException throws for a non-player source; the throw is swallowed so p stays
        // null, and only the isOp fallback below needs it.
        try { p = src.getPlayerOrException(); } catch (Exception ignored) {}

        // Try permission level checks first.
        try {
            // Scans the public methods of the source's runtime class. A hasPermission or
            // hasPermissionLevel taking one int is asked about level 2 and its Boolean answer is
            // final; getPermissionLevel() is compared against 2, so level 4 gives true and level 1
            // gives false. A method returning a non-matching type lets the scan continue, but any
            // exception from invoke ends the whole scan and drops to the fallback.
            for (Method m : src.getClass().getMethods()) {
                String n = m.getName();
                if ((n.equals("hasPermission") || n.equals("hasPermissionLevel")) && m.getParameterCount() == 1 && m.getParameterTypes()[0] == int.class) {
                    Object r = m.invoke(src, 2);
                    if (r instanceof Boolean) return (Boolean) r;
                }
                if (n.equals("getPermissionLevel") && m.getParameterCount() == 0) {
                    Object r = m.invoke(src);
                    if (r instanceof Integer) return ((Integer) r) >= 2;
                }
            }
        } catch (Throwable ignored) {}

        // Fallback: PlayerList#isOp(...), whose key type varies.
        // We must check the parameter type via reflection to avoid IllegalArgumentException for wrong arg types.
        if (p == null) return false;
        // Reached only when no permission method answered and the source is a player; a source
        // with a non-player entity already returned false just above.
        try {
            Object pl = src.getServer().getPlayerList();
            Object gp = null;
            try {
                // The game profile is fetched reflectively; if that fails gp stays null and only
                // the player, UUID and name forms are tried.
                gp = p.getClass().getMethod("getGameProfile").invoke(p);
            } catch (Throwable ignored) {}

            // Each one-argument isOp overload is tried against the argument kinds its parameter
            // type accepts, in order: the player itself, its game profile, its UUID, then its
            // plain name string. The first Boolean answer wins, and the inner catch lets one
            // failing overload fall through to the next kind or overload.
            for (Method m : pl.getClass().getMethods()) {
                if (!m.getName().equals("isOp") || m.getParameterCount() != 1) continue;
                Class<?> pt = m.getParameterTypes()[0];
                try {
                    if (pt.isInstance(p)) {
                        Object r = m.invoke(pl, p);
                        if (r instanceof Boolean) return (Boolean) r;
                    }
                    if (gp != null && pt.isInstance(gp)) {
                        Object r = m.invoke(pl, gp);
                        if (r instanceof Boolean) return (Boolean) r;
                    }
                    if (pt == UUID.class) {
                        Object r = m.invoke(pl, p.getUUID());
                        if (r instanceof Boolean) return (Boolean) r;
                    }
                    if (pt == String.class) {
                        Object r = m.invoke(pl, p.getName().getString());
                        if (r instanceof Boolean) return (Boolean) r;
                    }
                } catch (Throwable ignored2) {}
            }
            // No overload matched or returned a Boolean, so the source is not treated as an
            // operator.
            return false;
        } catch (Throwable ignored) {
            // Any failure reaching the player list, such as a null server, also counts as not an
            // operator.
            return false;
        }
    }

    /**
     * Sends the command summary to the caller only; false keeps these lines from being broadcast
     * to other operators. Returns 1 so Brigadier counts it as a success, and it needs no player,
     * so the console can run it too.
     */
    private static int help(CommandSourceStack src) {
        src.sendSuccess(() -> Component.literal("=== Offline Raid Protection (ORP) Commands ==="), false);
        src.sendSuccess(() -> Component.literal("/orp help"), false);
        src.sendSuccess(() -> Component.literal("/orp status"), false);
        src.sendSuccess(() -> Component.literal("Teams:"), false);
        src.sendSuccess(() -> Component.literal("  /orp team create <name>"), false);
        src.sendSuccess(() -> Component.literal("  /orp team invite <playerOnlineName>"), false);
        src.sendSuccess(() -> Component.literal("  /orp team accept <team>"), false);
        src.sendSuccess(() -> Component.literal("  /orp team leave"), false);
        src.sendSuccess(() -> Component.literal("  /orp admin unclaim              (OP only)"), false);
        src.sendSuccess(() -> Component.literal("  /orp admin unclaim <x> <z>      (OP only)"), false);
        src.sendSuccess(() -> Component.literal("  /orp admin unclaimradius <r>          (OP only)"), false);
        src.sendSuccess(() -> Component.literal("  /orp admin unclaimradius <r> <x> <z>  (OP only)"), false);
        src.sendSuccess(() -> Component.literal("  /orp team info"), false);
        src.sendSuccess(() -> Component.literal("Claims:"), false);
        src.sendSuccess(() -> Component.literal("  /orp claim"), false);
        src.sendSuccess(() -> Component.literal("  /orp claim info"), false);
        src.sendSuccess(() -> Component.literal("  /orp unclaim"), false);
        src.sendSuccess(() -> Component.literal("Admin:"), false);
        src.sendSuccess(() -> Component.literal("  /orp bypass on|off              (OP only, bypass for you)"), false);
        src.sendSuccess(() -> Component.literal("  /orp admin enderchest enable|disable  (OP only)"), false);
        return 1;
    }
    /**
     * Registers the single /orp root; bare /orp and /orp help both run help. Branches that call
     * getPlayerOrException fail with the player-required error when run from the console, before
     * touching saved data.
     */
    public static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(Commands.literal("orp")
                .executes(ctx -> help(ctx.getSource()))
                .then(Commands.literal("help").executes(ctx -> help(ctx.getSource())))
                .then(Commands.literal("status")
                        .executes(ctx -> {
                            // Shows whatever the static ORPConfig fields hold at the moment the
                            // command runs; false keeps the output private to the caller.
                            ctx.getSource().sendSuccess(() -> Component.literal("ORP enabled=" + ORPConfig.enabled
                                    + ", offlineGraceSeconds=" + ORPConfig.offlineGraceSeconds), false);
                            return 1;
                        })
                )
.then(Commands.literal("bypass")
    .then(Commands.literal("on").executes(ctx -> {
        CommandSourceStack src = ctx.getSource();
        // orpIsOp lets any source without an entity through, but getPlayerOrException on the next
        // line still fails for the console, so bypass can only be set for an operator's own UUID.
        if (!orpIsOp(src)) { src.sendFailure(Component.literal("OP only.")); return 0; }
        ServerPlayer p = src.getPlayerOrException();
        ORPSavedData data = ORPSavedData.get(src.getServer());
        // Bypass is keyed by UUID in the saved data, so each operator toggles it independently;
        // true on sendSuccess also reports the change to other operators.
        data.setOpBypassing(p.getUUID(), true);
        src.sendSuccess(() -> Component.literal("ORP bypass enabled for you."), true);
        return 1;
    }))
    .then(Commands.literal("off").executes(ctx -> {
        CommandSourceStack src = ctx.getSource();
        // Same guard and player requirement as the on branch; only the flag value differs.
        if (!orpIsOp(src)) { src.sendFailure(Component.literal("OP only.")); return 0; }
        ServerPlayer p = src.getPlayerOrException();
        ORPSavedData data = ORPSavedData.get(src.getServer());
        data.setOpBypassing(p.getUUID(), false);
        src.sendSuccess(() -> Component.literal("ORP bypass disabled for you."), true);
        return 1;
    }))
)

                .then(Commands.literal("team")
                        .then(Commands.literal("create")
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .executes(ctx -> {
                                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                                            MinecraftServer server = ctx.getSource().getServer();
                                            ORPSavedData data = ORPSavedData.get(server);

                                            // word() accepts a single unquoted word, so a team
                                            // name cannot contain spaces.
                                            String name = StringArgumentType.getString(ctx, "name");
                                            // Membership is checked before createTeam so the
                                            // failure can name the player's current team;
                                            // createTeam's own false covers a name that already
                                            // exists or one it rejects.
                                            if (data.hasTeam(p.getUUID())) {
                                                ctx.getSource().sendFailure(Component.literal("You are already in a team: " + data.getTeamOf(p.getUUID())));
                                                return 0;
                                            }
                                            if (!data.createTeam(name, p.getUUID())) {
                                                ctx.getSource().sendFailure(Component.literal("Team already exists (or name invalid): " + name));
                                                return 0;
                                            }
                                            ctx.getSource().sendSuccess(() -> Component.literal("Created team: " + name), true);
                                            return 1;
                                        })
                                )
                        )
                        .then(Commands.literal("invite")
                                .then(Commands.argument("player", StringArgumentType.word())
                                        .executes(ctx -> {
                                            ServerPlayer inviter = ctx.getSource().getPlayerOrException();
                                            MinecraftServer server = ctx.getSource().getServer();
                                            ORPSavedData data = ORPSavedData.get(server);

                                            String targetName = StringArgumentType.getString(ctx, "player");
                                            // Only online players can be invited: the name is
                                            // resolved through the live player list, and a name
                                            // that matches nobody online fails here without
                                            // touching saved data.
                                            ServerPlayer target = server.getPlayerList().getPlayerByName(targetName);
                                            if (target == null) {
                                                ctx.getSource().sendFailure(Component.literal("Player not found online: " + targetName));
                                                return 0;
                                            }
                                            // invite receives both player objects, so any leader
                                            // or membership rule is decided inside the saved data;
                                            // on false the target is not messaged.
                                            if (!data.invite(inviter, target)) {
                                                ctx.getSource().sendFailure(Component.literal("Invite failed (are you the team leader?)."));
                                                return 0;
                                            }
                                            ctx.getSource().sendSuccess(() -> Component.literal("Invited " + targetName + " to your team."), true);
                                            // The target is told only after invite succeeds; the
                                            // message carries no team name, so the target must
                                            // learn it elsewhere to type the accept command.
                                            target.sendSystemMessage(Component.literal("You have been invited to a team! Use /orp team accept <teamName>"));
                                            return 1;
                                        })
                                )
                        )
                        .then(Commands.literal("accept")
                                .then(Commands.argument("team", StringArgumentType.word())
                                        .executes(ctx -> {
                                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                                            MinecraftServer server = ctx.getSource().getServer();
                                            ORPSavedData data = ORPSavedData.get(server);
                                            String team = StringArgumentType.getString(ctx, "team");

                                            // Same already-in-team guard as create, run before
                                            // acceptInvite so a current member cannot join a
                                            // second team this way.
                                            if (data.hasTeam(p.getUUID())) {
                                                ctx.getSource().sendFailure(Component.literal("You are already in a team: " + data.getTeamOf(p.getUUID())));
                                                return 0;
                                            }
                                            // acceptInvite gets the player and the typed team
                                            // name; its false is reported as a missing invite for
                                            // that team.
                                            if (!data.acceptInvite(p, team)) {
                                                ctx.getSource().sendFailure(Component.literal("Accept failed (no invite for that team)."));
                                                return 0;
                                            }
                                            ctx.getSource().sendSuccess(() -> Component.literal("Joined team: " + team), true);
                                            return 1;
                                        })
                                )
                        )
                        .then(Commands.literal("leave")
                                .executes(ctx -> {
                                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                                    MinecraftServer server = ctx.getSource().getServer();
                                    ORPSavedData data = ORPSavedData.get(server);

                                    // leave decides membership itself, and its false is reported
                                    // as not being in a team.
                                    if (!data.leave(p)) {
                                        ctx.getSource().sendFailure(Component.literal("Leave failed (not in a team)."));
                                        return 0;
                                    }
                                    ctx.getSource().sendSuccess(() -> Component.literal("You left your team."), true);
                                    return 1;
                                })
                        )
                        .then(Commands.literal("info")
                                .executes(ctx -> {
                                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                                    MinecraftServer server = ctx.getSource().getServer();
                                    ORPSavedData data = ORPSavedData.get(server);

                                    // getTeamOf returns null for a player with no team, which is
                                    // the only check made before the info is shown.
                                    String team = data.getTeamOf(p.getUUID());
                                    if (team == null) {
                                        ctx.getSource().sendFailure(Component.literal("You are not in a team."));
                                        return 0;
                                    }
                                    ctx.getSource().sendSuccess(() -> Component.literal("Team: " + team), false);
                                    // The leader's display name is looked up through the server,
                                    // so it is resolved from the team name at the time the line is
                                    // built.
                                    ctx.getSource().sendSuccess(() -> Component.literal("Leader: " + data.getLeaderName(server, team)), false);
                                    return 1;
                                })
                        )
                )
                .then(Commands.literal("claim")
                        .executes(ctx -> {
                            // Claiming needs a player, since both the team and the chunk come from
                            // the caller.
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            MinecraftServer server = ctx.getSource().getServer();
                            ORPSavedData data = ORPSavedData.get(server);

                            String team = data.getTeamOf(p.getUUID());
                            if (team == null) {
                                ctx.getSource().sendFailure(Component.literal("You are not in a team."));
                                return 0;
                            }

                            // chunkPosition is the chunk under the player's block position, found
                            // by flooring the block coordinate divided by 16: block x -1 is chunk
                            // -1 and block x 16 is chunk 1.
                            ChunkPos pos = p.chunkPosition();
                            // isClaimed is checked first so a chunk held by anyone, including the
                            // caller's own team, gets a specific message; a later false from claim
                            // is reported generically. Both calls pass the player's current level
                            // with the chunk.
                            if (data.isClaimed(p.level(), pos)) {
                                ctx.getSource().sendFailure(Component.literal("This chunk is already claimed."));
                                return 0;
                            }
                            if (!data.claim(p.level(), pos, team)) {
                                ctx.getSource().sendFailure(Component.literal("Claim failed."));
                                return 0;
                            }

                            ctx.getSource().sendSuccess(() -> Component.literal("Claimed chunk " + pos.x + "," + pos.z + " for team " + team), true);
                            return 1;
                        })
                        .then(Commands.literal("info")
                                .executes(ctx -> {
                                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                                    MinecraftServer server = ctx.getSource().getServer();
                                    ORPSavedData data = ORPSavedData.get(server);
                                    ChunkPos pos = p.chunkPosition();
                                    // getClaimInfo builds the whole reply text, so this works on
                                    // unclaimed chunks as well and always returns 1.
                                    ctx.getSource().sendSuccess(() -> Component.literal(data.getClaimInfo(server, p.level(), pos)), false);
                                    return 1;
                                })
                        )
                )
                .then(Commands.literal("unclaim")
                        .executes(ctx -> {
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            MinecraftServer server = ctx.getSource().getServer();
                            ORPSavedData data = ORPSavedData.get(server);

                            String team = data.getTeamOf(p.getUUID());
                            if (team == null) {
                                ctx.getSource().sendFailure(Component.literal("You are not in a team."));
                                return 0;
                            }
                            ChunkPos pos = p.chunkPosition();
                            // Unclaimed chunks are rejected before unclaim is called; unclaim
                            // receives the caller's team, and its false is reported as the chunk
                            // belonging to someone else.
                            if (!data.isClaimed(p.level(), pos)) {
                                ctx.getSource().sendFailure(Component.literal("This chunk is not claimed."));
                                return 0;
                            }
                            if (!data.unclaim(p.level(), pos, team)) {
                                ctx.getSource().sendFailure(Component.literal("Unclaim failed (not your claim?)."));
                                return 0;
                            }
                            ctx.getSource().sendSuccess(() -> Component.literal("Unclaimed chunk " + pos.x + "," + pos.z), true);
                            return 1;
                        })
                )
                .then(Commands.literal("admin")
                        .then(Commands.literal("enderchest")
                                .then(Commands.literal("enable").executes(ctx -> {
                                    CommandSourceStack src = ctx.getSource();
                                    // No player is needed here, so the console may toggle it;
                                    // setEnderChestEnabled takes no player argument, making it a
                                    // single switch in the server's saved data.
                                    if (!orpIsOp(src)) { src.sendFailure(Component.literal("OP only.")); return 0; }
                                    ORPSavedData data = ORPSavedData.get(src.getServer());
                                    data.setEnderChestEnabled(true);
                                    src.sendSuccess(() -> Component.literal("Ender chests ENABLED."), true);
                                    return 1;
                                }))
                                .then(Commands.literal("disable").executes(ctx -> {
                                    CommandSourceStack src = ctx.getSource();
                                    // Same guard as enable; the reply states that player data is
                                    // kept while the flag is off.
                                    if (!orpIsOp(src)) { src.sendFailure(Component.literal("OP only.")); return 0; }
                                    ORPSavedData data = ORPSavedData.get(src.getServer());
                                    data.setEnderChestEnabled(false);
                                    src.sendSuccess(() -> Component.literal("Ender chests DISABLED (player data preserved)."), true);
                                    return 1;
                                }))
                        )
                        .then(Commands.literal("unclaim")
                        .then(Commands.literal("deleteteam")
                            .then(Commands.argument("team", StringArgumentType.word())
                            .executes(ctx -> {
                                // Reached as /orp admin unclaim deleteteam <team>, because this
                                // literal hangs under the admin unclaim node. Saved data is
                                // fetched before the op check, but nothing is changed until the
                                // check passes.
                                CommandSourceStack src = ctx.getSource();
                                MinecraftServer server = src.getServer();
                                ORPSavedData data = ORPSavedData.get(server);

                                if (!orpIsOp(src)) {
                                    src.sendFailure(Component.literal("OP only."));
                                    return 0;
                                }

                                String team = StringArgumentType.getString(ctx, "team");
                                // adminDeleteTeam's false is reported as an unknown team or
                                // nothing to delete; no player is required, so the console can run
                                // it.
                                if (!data.adminDeleteTeam(team)) {
                                    src.sendFailure(Component.literal("Delete failed (team not found or nothing to delete): " + team));
                                    return 0;
                                }

                                src.sendSuccess(() -> Component.literal(
                                    "Deleted team '" + team + "' (members cleared + claims removed where possible)."
                                ), true);
                                return 1;
                            })
                            )
                        )
                        .executes(ctx -> {
                                    // Bare /orp admin unclaim removes the claim in the chunk the
                                    // operator stands in, whichever team owns it.
                                    CommandSourceStack src = ctx.getSource();
                                    MinecraftServer server = src.getServer();
                                    ORPSavedData data = ORPSavedData.get(server);

                                    // Requires OP (permission level 2+) OR console
                                    ServerPlayer p = null;
                                    // The player is fetched before the op check because orpIsOp
                                    // lets the console through; for the console p stays null and
                                    // the coordinate form is suggested.
                                    try { p = src.getPlayerOrException(); } catch (Exception ignored) {}

                                    if (!orpIsOp(src)) {
                                        src.sendFailure(Component.literal("OP only."));
                                        return 0;
                                    }

                                    // If console used it, require coords instead
                                    if (p == null) {
                                        src.sendFailure(Component.literal("Run as player or use /orp admin unclaim <x> <z>."));
                                        return 0;
                                    }

                                    ChunkPos pos = p.chunkPosition();
                                    if (!data.isClaimed(p.level(), pos)) {
                                        src.sendFailure(Component.literal("This chunk is not claimed."));
                                        return 0;
                                    }

                                    // The owner is captured before forceUnclaim so the reply can
                                    // still name it after the claim is gone.
                                    String owner = data.getClaimOwner(p.level(), pos);
                                    if (!data.forceUnclaim(p.level(), pos)) {
                                        src.sendFailure(Component.literal("Admin unclaim failed."));
                                        return 0;
                                    }

                                    src.sendSuccess(() -> Component.literal("Admin unclaimed chunk " + pos.x + "," + pos.z + " (was owned by " + owner + ")"), true);
                                    return 1;
                                })
                                .then(Commands.argument("x", IntegerArgumentType.integer())
                                        .then(Commands.argument("z", IntegerArgumentType.integer())
                                                .executes(ctx -> {
                                                    CommandSourceStack src = ctx.getSource();
                                                    MinecraftServer server = src.getServer();
                                                    ORPSavedData data = ORPSavedData.get(server);

                                                    if (!orpIsOp(src)) {
                                                        src.sendFailure(Component.literal("OP only."));
                                                        return 0;
                                                    }

                                                    // x and z are chunk coordinates, not block
                                                    // coordinates: chunk 6 covers blocks 96 to 111.
                                                    int x = IntegerArgumentType.getInteger(ctx, "x");
                                                    int z = IntegerArgumentType.getInteger(ctx, "z");
                                                    ChunkPos pos = new ChunkPos(x, z);

                                                    // Uses the source's own level instead of a player's,
                                                    // so this form works from the console; the chunk is
                                                    // looked up in whatever level the source carries.
                                                    if (!data.isClaimed(src.getLevel(), pos)) {
                                                        src.sendFailure(Component.literal("That chunk is not claimed."));
                                                        return 0;
                                                    }

                                                    // As in the bare form, the owner is read before
                                                    // removal so the reply can report it.
                                                    String owner = data.getClaimOwner(src.getLevel(), pos);
                                                    if (!data.forceUnclaim(src.getLevel(), pos)) {
                                                        src.sendFailure(Component.literal("Admin unclaim failed."));
                                                        return 0;
                                                    }

                                                    src.sendSuccess(() -> Component.literal("Admin unclaimed chunk " + pos.x + "," + pos.z + " (was owned by " + owner + ")"), true);
                                                    return 1;
                                                })
                                        )
                                )
                        )
                        .then(Commands.literal("unclaimradius")
                                .then(Commands.argument("r", IntegerArgumentType.integer(0))
                                        .executes(ctx -> {
                                            // IntegerArgumentType.integer(0) makes Brigadier
                                            // reject a negative radius before this runs, while 0
                                            // is accepted.
                                            CommandSourceStack src = ctx.getSource();
                                            ServerPlayer p = null;
                                            try { p = src.getPlayerOrException(); } catch (Exception ignored) {}
                                            // The player is read before the op check for the same
                                            // reason as in admin unclaim, since the console passes
                                            // orpIsOp but has no position.
                                            if (!orpIsOp(src)) { src.sendFailure(Component.literal("OP only.")); return 0; }
                                            // As with admin unclaim, the console must give the centre.
                                            if (p == null) {
                                                src.sendFailure(Component.literal("Run as player or use /orp admin unclaimradius <r> <x> <z>."));
                                                return 0;
                                            }
                                            // Centred on the player's chunk, in the level the
                                            // source carries.
                                            return unclaimRadius(src, p.chunkPosition(), IntegerArgumentType.getInteger(ctx, "r"));
                                        })
                                        .then(Commands.argument("x", IntegerArgumentType.integer())
                                                .then(Commands.argument("z", IntegerArgumentType.integer())
                                                        .executes(ctx -> {
                                                            CommandSourceStack src = ctx.getSource();
                                                            if (!orpIsOp(src)) { src.sendFailure(Component.literal("OP only.")); return 0; }
                                                            // The centre comes straight from chunk coordinates,
                                                            // so this form needs no player and works from the
                                                            // console.
                                                            ChunkPos center = new ChunkPos(IntegerArgumentType.getInteger(ctx, "x"), IntegerArgumentType.getInteger(ctx, "z"));
                                                            return unclaimRadius(src, center, IntegerArgumentType.getInteger(ctx, "r"));
                                                        })
                                                )
                                        )
                                )
                        )
                )
        );
    }

    /**
     * Removes every claim, of any team, within the square radius r (in chunks) of the centre chunk in
     * the source's dimension.
     */
    private static int unclaimRadius(CommandSourceStack src, ChunkPos center, int r) {
        // forceUnclaimRadius performs the removal in the source's level and returns how many
        // claims went. The command still returns 1 when that count is 0: r 2 around chunk 0,0 with
        // no claims replies "Admin unclaimed 0 claim(s) within radius 2 of chunk 0,0".
        int removed = ORPSavedData.get(src.getServer()).forceUnclaimRadius(src.getLevel(), center, r);
        src.sendSuccess(() -> Component.literal("Admin unclaimed " + removed + " claim(s) within radius " + r + " of chunk " + center.x + "," + center.z), true);
        return 1;
    }
}
