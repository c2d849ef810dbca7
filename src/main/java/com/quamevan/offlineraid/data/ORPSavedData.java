/*
 * Keeps one process-wide store of teams, their members and leaders, pending invites, per-dimension
 * chunk claims, per-team last-online times, an OP bypass set and an ender-chest flag. The store is
 * saved as pretty-printed JSON in the FML config directory. `get` loads it lazily once, using
 * double-checked locking. Each successful mutation calls `changed`, which rewrites the whole file
 * on the calling thread. `memberToTeam` is the reverse index of `teamMembers`, and mutators update
 * both together. `onlineCounts` lives only in memory and is moved by logins, logouts, team
 * creation, joining and leaving. `Persisted` is the string-keyed shape used for both reading and
 * writing the file.
 */
package com.quamevan.offlineraid.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.FMLPaths;

public final class ORPSavedData {
    /**
     * Pretty printing keeps the JSON file readable and editable by hand, and `loadFromDisk`
     * tolerates bad hand edits.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "offline_raid_protection_teams.json";

    // team -> members
    private final Map<String, Set<UUID>> teamMembers = new ConcurrentHashMap<>();
    /**
     * This reverse index is what `hasTeam` and `getTeamOf` read. `invite` and `acceptInvite`
     * refuse a player already found here, which keeps each player in at most one team.
     */
    private final Map<UUID, String> memberToTeam = new ConcurrentHashMap<>();
    /**
     * A team's leader entry is removed only when the leader leaves and no members remain, or when
     * an admin deletes the team.
     */
    private final Map<String, UUID> teamLeaders = new ConcurrentHashMap<>();
    /**
     * This maps an invited player to a team, so each player has at most one pending invite. A
     * newer invite replaces the older one.
     */
    private final Map<UUID, String> invites = new ConcurrentHashMap<>();

    // chunk claims: dimension and packed pos -> team
    private final Map<Claim, String> claims = new ConcurrentHashMap<>();

    // timestamps
    private final Map<String, Long> lastOnlineMs = new ConcurrentHashMap<>();

    // OP bypass toggle
    private final Set<UUID> opBypass = ConcurrentHashMap.newKeySet();

    // Ender chest toggle
    private volatile boolean enderChestEnabled = true;

    // runtime-only (not persisted)
    private final Map<String, Integer> onlineCounts = new ConcurrentHashMap<>();

    // Set when the file could not be read; the first save copies it aside before writing over it.
    private volatile boolean fileUnread;

    /**
     * Instances only come from `loadFromDisk`, reached through `get`.
     */
    private ORPSavedData() {}

    /**
     * `volatile` makes the double-checked read in `get` see a fully loaded instance.
     */
    private static volatile ORPSavedData INSTANCE;

    private static Path filePath() {
        return FMLPaths.CONFIGDIR.get().resolve(FILE_NAME);
    }

    /**
     * A missing, blank, unparsable or partly invalid file never throws. Bad entries are skipped,
     * and any other failure yields empty data, whose first save keeps the unread file as
     * offline_raid_protection_teams.json.bak.
     */
    private static ORPSavedData loadFromDisk() {
        Path p = filePath();
        // A missing file gives empty data with `fileUnread` false, so the first save creates the
        // file without making a backup.
        if (!java.nio.file.Files.exists(p)) return new ORPSavedData();

        try {
            String json = java.nio.file.Files.readString(p, StandardCharsets.UTF_8);
            if (json == null || json.isBlank()) return new ORPSavedData();
            Type type = new TypeToken<Persisted>() {}.getType();
            // A JSON syntax or type error throws and lands in the catch below. JSON that is just
            // `null` returns null and is handled on the next line.
            Persisted persisted = GSON.fromJson(json, type);
            if (persisted == null) return new ORPSavedData();
            ORPSavedData d = new ORPSavedData();

            if (persisted.teamMembers != null) {
                for (Map.Entry<String, java.util.List<String>> e : persisted.teamMembers.entrySet()) {
                    String team = e.getKey();
                    // A blank team name is skipped. A team with no parseable member UUIDs is
                    // dropped, although its leader entry may still load below.
                    if (team == null || team.isBlank()) continue;
                    Set<UUID> members = ConcurrentHashMap.newKeySet();
                    java.util.List<String> raw = e.getValue();
                    if (raw != null) {
                        for (String s : raw) {
                            try {
                                UUID u = UUID.fromString(s);
                                members.add(u);
                                // If a UUID is listed under two teams, it stays in both member
                                // sets, but `memberToTeam` keeps whichever team was read last.
                                d.memberToTeam.put(u, team);
                            } catch (IllegalArgumentException ignored) {}
                        }
                    }
                    if (!members.isEmpty()) {
                        d.teamMembers.put(team, members);
                    }
                }
            }

            if (persisted.teamLeaders != null) {
                for (Map.Entry<String, String> e : persisted.teamLeaders.entrySet()) {
                    String team = e.getKey();
                    String leaderStr = e.getValue();
                    // Each leader is read independently of `teamMembers`, so a leader is kept even
                    // when that team's member list was dropped.
                    if (team == null || team.isBlank() || leaderStr == null || leaderStr.isBlank()) continue;
                    try {
                        UUID leader = UUID.fromString(leaderStr);
                        d.teamLeaders.put(team, leader);
                    } catch (IllegalArgumentException ignored) {}
                }
            }

            if (persisted.invites != null) {
                for (Map.Entry<String, String> e : persisted.invites.entrySet()) {
                    try {
                        // An invite whose key is not a valid UUID is skipped.
                        UUID u = UUID.fromString(e.getKey());
                        String team = e.getValue();
                        if (team == null || team.isBlank()) continue;
                        d.invites.put(u, team);
                    } catch (IllegalArgumentException ignored) {}
                }
            }

            if (persisted.claims != null) {
                for (Map.Entry<String, String> e : persisted.claims.entrySet()) {
                    try {
                        // Claim keys are stored as "dimension|packed", the packed pos as a decimal
                        // string because JSON object keys must be strings. A key with no dimension
                        // comes from an older file and is an overworld claim.
                        int bar = e.getKey().lastIndexOf('|');
                        // `lastIndexOf` finds the separator. For example,
                        // `minecraft:the_nether|4294967298` splits into dimension
                        // `minecraft:the_nether` and packed 4294967298, which is chunk x 1, z 2. A
                        // bare `4294967298` gives bar −1, so the whole key parses as packed and
                        // the claim goes to the overworld.
                        long packed = Long.parseLong(e.getKey().substring(bar + 1));
                        String team = e.getValue();
                        if (team == null || team.isBlank()) continue;
                        d.claims.put(new Claim(bar < 0 ? "minecraft:overworld" : e.getKey().substring(0, bar), packed), team);
                    } catch (NumberFormatException ignored) {}
                }
            }

            if (persisted.lastOnlineMs != null) {
                // These times are copied as they are, without checking that the team exists.
                d.lastOnlineMs.putAll(persisted.lastOnlineMs);
            }

            if (persisted.opBypass != null) {
                for (String s : persisted.opBypass) {
                    try {
                        d.opBypass.add(UUID.fromString(s));
                    } catch (IllegalArgumentException ignored) {}
                }
            }

            // `enderChestEnabled` is boxed, so a file without the field keeps the default of true.
            if (persisted.enderChestEnabled != null) {
                d.enderChestEnabled = persisted.enderChestEnabled;
            }

            return d;
        } catch (Throwable ignored) {
            // Any failure while reading or mapping ends here. The empty result is marked so that
            // the first save backs up the unread file before overwriting it.
            ORPSavedData d = new ORPSavedData();
            d.fileUnread = true;
            return d;
        }
    }

    /**
     * `synchronized` stops two saves from interleaving their writes. Each call serialises the
     * complete current state.
     */
    private synchronized void saveNow() {
        Path p = filePath();
        try {
            // The directories must exist before both the backup copy and the write.
            java.nio.file.Files.createDirectories(p.getParent());
            if (fileUnread) {
                // `REPLACE_EXISTING` overwrites any earlier `.bak`. If the copy throws, the catch
                // skips the write too, and the flag stays set so the next save tries the backup
                // again.
                java.nio.file.Files.copy(p, p.resolveSibling(FILE_NAME + ".bak"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                fileUnread = false;
            }

            Persisted out = new Persisted();

            // Each concurrent map is copied into a `LinkedHashMap`, so the JSON follows the
            // iteration order seen during this save.
            out.teamMembers = new java.util.LinkedHashMap<>();
            for (Map.Entry<String, Set<UUID>> e : teamMembers.entrySet()) {
                java.util.List<String> list = new java.util.ArrayList<>();
                for (UUID u : e.getValue()) {
                    list.add(u.toString());
                }
                out.teamMembers.put(e.getKey(), list);
            }
            out.teamLeaders = new java.util.LinkedHashMap<>();
            for (Map.Entry<String, UUID> e : teamLeaders.entrySet()) {
                if (e.getKey() == null || e.getValue() == null) continue;
                out.teamLeaders.put(e.getKey(), e.getValue().toString());
            }
            out.invites = new java.util.LinkedHashMap<>();
            for (Map.Entry<UUID, String> e : invites.entrySet()) {
                out.invites.put(e.getKey().toString(), e.getValue());
            }
            out.claims = new java.util.LinkedHashMap<>();
            for (Map.Entry<Claim, String> e : claims.entrySet()) {
                // Writes the `dimension|packed` key format that `loadFromDisk` splits on the last
                // `|`.
                out.claims.put(e.getKey().dimension() + "|" + e.getKey().packed(), e.getValue());
            }
            out.lastOnlineMs = new java.util.LinkedHashMap<>(lastOnlineMs);
            out.opBypass = new java.util.ArrayList<>();
            for (UUID u : opBypass) {
                out.opBypass.add(u.toString());
            }
            out.enderChestEnabled = enderChestEnabled;

            String json = GSON.toJson(out);
            // A failed write is swallowed. The in-memory state stays current and is written again
            // on the next change.
            java.nio.file.Files.writeString(p, json, StandardCharsets.UTF_8);
        } catch (Throwable ignored) {}
    }

    /**
     * `changed` is the single hook every mutator calls, and it saves synchronously on the caller's
     * thread.
     */
    private void changed() {
        saveNow();
    }

    public static ORPSavedData get(MinecraftServer server) {
        // The first read avoids locking once loaded. The second read inside the lock makes sure
        // only one thread runs `loadFromDisk`.
        ORPSavedData inst = INSTANCE;
        if (inst == null) {
            synchronized (ORPSavedData.class) {
                inst = INSTANCE;
                if (inst == null) {
                    inst = loadFromDisk();
                    INSTANCE = inst;
                }
            }
        }
        return inst;
    }

    // -------------------------
    // OP bypass
    // -------------------------
    public boolean isOpBypassing(UUID playerId) {
        return playerId != null && opBypass.contains(playerId);
    }

    /**
     * Returns true for any non-null id even when the set already matched, but saves only when
     * `add` or `remove` actually changed it.
     */
    public boolean setOpBypassing(UUID playerId, boolean enabled) {
        if (playerId == null) return false;
        boolean changed = false;
        if (enabled) {
            changed = opBypass.add(playerId);
        } else {
            changed = opBypass.remove(playerId);
        }
        if (changed) changed();
        return true;
    }

    // -------------------------
    // Ender chest
    // -------------------------
    public boolean isEnderChestEnabled() {
        return enderChestEnabled;
    }

    public void setEnderChestEnabled(boolean enabled) {
        // Saving only on a real flip avoids rewriting the file when the value is unchanged.
        if (enderChestEnabled != enabled) {
            enderChestEnabled = enabled;
            changed();
        }
    }

    // -------------------------
    // Team basics
    // -------------------------
    public java.util.List<String> listTeams() {
        // Team names are gathered from the String keys of every map field, found by reflection.
        Set<String> out = new java.util.HashSet<>();
        try {
            for (java.lang.reflect.Field f : this.getClass().getDeclaredFields()) {
                f.setAccessible(true);
                Object v = f.get(this);
                // Only maps with String keys contribute: `teamMembers`, `teamLeaders`,
                // `lastOnlineMs` and `onlineCounts`. The UUID-keyed and `Claim`-keyed maps add
                // nothing. A team whose last member left still appears, because its empty member
                // set remains.
                if (v instanceof Map<?, ?> m) {
                    for (Object k : m.keySet()) {
                        if (k instanceof String s) out.add(s);
                    }
                }
            }
        } catch (Throwable ignored) {}
        java.util.List<String> list = new java.util.ArrayList<>(out);
        // The sort uses natural String order, which is case-sensitive. The `HashSet` already
        // removed names found in several maps.
        java.util.Collections.sort(list);
        return list;
    }

    public boolean hasTeam(UUID player) {
        return memberToTeam.containsKey(player);
    }

    public String getTeamOf(UUID player) {
        return memberToTeam.get(player);
    }

    public boolean createTeam(String name, UUID leader) {
        if (name == null) return false;
        // The name is trimmed before the duplicate check, so `" A "` and `"A"` name the same team.
        name = name.trim();
        if (name.isEmpty()) return false;
        if (teamMembers.containsKey(name)) return false;
        teamMembers.put(name, ConcurrentHashMap.newKeySet());
        teamMembers.get(name).add(leader);
        memberToTeam.put(leader, name);
        teamLeaders.put(name, leader);
        // The leader creates the team in game, so it starts with one member online.
        onlineCounts.merge(name, 1, Integer::sum);
        // `putIfAbsent` keeps any time already stored under this name, such as one loaded for a
        // team whose members were dropped.
        lastOnlineMs.putIfAbsent(name, System.currentTimeMillis());
        changed();
        return true;
    }

    public boolean invite(ServerPlayer inviter, ServerPlayer target) {
        if (inviter == null || target == null) return false;
        String team = getTeamOf(inviter.getUUID());
        // The inviter must be in a team, and the target must not be. Any member can invite, not
        // only the leader.
        if (team == null || team.isEmpty()) return false;
        String existing = getTeamOf(target.getUUID());
        if (existing != null && !existing.isEmpty()) return false;
        invites.put(target.getUUID(), team);
        changed();
        return true;
    }

    public boolean acceptInvite(ServerPlayer player, String teamName) {
        if (player == null || teamName == null) return false;
        UUID id = player.getUUID();
        String invited = invites.get(id);
        if (invited == null || invited.isEmpty()) return false;
        // The team named in the command must match the pending invite exactly.
        if (!invited.equals(teamName)) return false;
        String existing = getTeamOf(id);
        // If the player joined another team since the invite, the invite is consumed and the call
        // fails.
        if (existing != null && !existing.isEmpty()) {
            invites.remove(id);
            changed();
            return false;
        }
        // If the team has no member set at this point, `computeIfAbsent` creates one.
        teamMembers.computeIfAbsent(teamName, k -> new java.util.HashSet<>()).add(id);
        memberToTeam.put(id, teamName);
        // The player accepts in game, so the team has one more member online.
        onlineCounts.merge(teamName, 1, Integer::sum);
        invites.remove(id);
        changed();
        return true;
    }

    public boolean leave(ServerPlayer player) {
        if (player == null) return false;
        String team = getTeamOf(player.getUUID());
        if (team == null) return false;
        // The player leaves in game, so for the team it is as if they logged out.
        onMemberLogout(player.getServer(), player.getUUID());
        Set<UUID> members = teamMembers.get(team);
        if (members != null) members.remove(player.getUUID());
        memberToTeam.remove(player.getUUID());
        invites.remove(player.getUUID());

        UUID leader = teamLeaders.get(team);
        if (leader != null && leader.equals(player.getUUID())) {
            UUID newLeader = null;
            if (members != null && !members.isEmpty()) {
                // The new leader is whichever member the set's iterator returns first, with no
                // defined order.
                newLeader = members.iterator().next();
            }
            if (newLeader == null) {
                // The empty member set stays in `teamMembers`. The team still blocks its name in
                // `createTeam`, can still `claim`, and is still listed.
                teamLeaders.remove(team);
            } else {
                teamLeaders.put(team, newLeader);
            }
        }
        changed();
        return true;
    }

    public String getLeaderName(MinecraftServer server, String team) {
        UUID leader = teamLeaders.get(team);
        // Returns `(none)` when there is no leader, the player's name when the leader is online,
        // and otherwise the UUID string.
        if (leader == null) return "(none)";
        try {
            ServerPlayer p = server.getPlayerList().getPlayer(leader);
            if (p != null) return p.getName().getString();
        } catch (Throwable ignored) {}
        return leader.toString();
    }

    // -------------------------
    // Online tracking (runtime)
    // -------------------------
    public boolean anyMemberOnline(MinecraftServer server, String team) {
        // Reads only the runtime count of members online (logins, creating, joining and leaving
        // follow it), so every team counts as offline right after a restart until a member logs in.
        Integer c = onlineCounts.get(team);
        return c != null && c > 0;
    }

    public long getLastOnlineMs(String team) {
        return lastOnlineMs.getOrDefault(team, 0L);
    }

    public void onMemberLogin(MinecraftServer server, UUID player) {
        String team = getTeamOf(player);
        if (team == null) return;
        // A missing count is treated as 0. Logging in also stamps the team's last-online time.
        onlineCounts.compute(team, (k, v) -> (v == null ? 0 : v) + 1);
        lastOnlineMs.put(team, System.currentTimeMillis());
        changed();
    }

    public void onMemberLogout(MinecraftServer server, UUID player) {
        String team = getTeamOf(player);
        if (team == null) return;
        // Clamping keeps counts at 0 or above. After a restart, a missing count plus one logout
        // gives `max(0, -1)`, which is 0.
        onlineCounts.compute(team, (k, v) -> Math.max(0, (v == null ? 0 : v) - 1));
        lastOnlineMs.put(team, System.currentTimeMillis());
        changed();
    }

    // -------------------------
    // Chunk claiming
    // -------------------------
    private static long packChunk(int x, int z) {
        // x fills the high 32 bits, and z is masked to unsigned so a negative z cannot touch them.
        // For example, x = 1 and z = 2 gives 4294967298. x = -1 and z = -1 gives -1, and shifting
        // right by 32 and casting to int recovers both -1 values.
        return (((long) x) << 32) ^ (z & 0xFFFFFFFFL);
    }

    /** A claimed chunk: the id of its dimension and its packed pos. */
    private record Claim(String dimension, long packed) {}

    private static Claim claimKey(Level level, ChunkPos pos) {
        // The dimension key is the level's resource location string, such as
        // `minecraft:overworld`, which is the same form old files default to.
        return new Claim(level.dimension().location().toString(), packChunk(pos.x, pos.z));
    }

    public boolean isClaimed(Level level, ChunkPos pos) {
        return claims.containsKey(claimKey(level, pos));
    }

    public String getClaimOwner(Level level, ChunkPos pos) {
        return claims.get(claimKey(level, pos));
    }

    public boolean claim(Level level, ChunkPos pos, String team) {
        if (pos == null || team == null) return false;
        if (team.isBlank()) return false;
        // Only a team present in `teamMembers` can claim. `put` replaces any current owner without
        // looking at it.
        if (!teamMembers.containsKey(team)) return false;
        claims.put(claimKey(level, pos), team);
        changed();
        return true;
    }

    public boolean unclaim(Level level, ChunkPos pos, String team) {
        if (pos == null || team == null) return false;
        if (team.isBlank()) return false;
        Claim key = claimKey(level, pos);
        String owner = claims.get(key);
        if (owner == null) return false;
        // Only the owning team, matched by exact string, may remove a claim.
        if (!owner.equals(team)) return false;
        claims.remove(key);
        changed();
        return true;
    }

    public boolean forceUnclaim(Level level, ChunkPos pos) {
        if (pos == null) return false;
        // Removes the claim whatever its owner. It saves and returns true even when the chunk was
        // unclaimed.
        claims.remove(claimKey(level, pos));
        changed();
        return true;
    }

    /**
     * Removes every claim within the square radius of the centre in its dimension, whoever owns it,
     * and saves once. Returns how many were removed.
     */
    public int forceUnclaimRadius(Level level, ChunkPos center, int radius) {
        int before = claims.size();
        String dimension = claimKey(level, center).dimension();
        // The area is a square in chunk coordinates. For example, centre (10, -5) with radius 2
        // removes claims with x from 8 to 12 and z from -7 to -3 in the same dimension. A negative
        // radius removes nothing, but the file is still saved.
        claims.keySet().removeIf(claim -> claim.dimension().equals(dimension)
                && Math.abs((int) (claim.packed() >> 32) - center.x) <= radius
                && Math.abs((int) claim.packed() - center.z) <= radius);
        int removed = before - claims.size();
        changed();
        return removed;
    }

    public String getClaimInfo(MinecraftServer server, Level level, ChunkPos pos) {
        if (!isClaimed(level, pos)) return "Unclaimed";
        String owner = getClaimOwner(level, pos);
        boolean protectedNow = false;
        if (owner != null) {
            // Status comes from the runtime counts only, so after a restart an owner shows as
            // offline until a member logs in.
            protectedNow = !anyMemberOnline(server, owner);
        }
        return "Claimed by " + owner + (protectedNow ? " (offline)" : " (online)");
    }

    public boolean adminDeleteTeam(String team) {
        if (team == null || team.isBlank()) return false;
        if (!teamMembers.containsKey(team)) return false;

        // Each member's reverse mapping is removed, so those players become teamless.
        Set<UUID> members = teamMembers.remove(team);
        if (members != null) {
            for (UUID u : members) memberToTeam.remove(u);
        }
        teamLeaders.remove(team);
        // Invites and claims that point at the team are dropped. Removing `lastOnlineMs` and
        // `onlineCounts` as well takes the team out of `listTeams`.
        invites.entrySet().removeIf(e -> team.equals(e.getValue()));
        claims.entrySet().removeIf(e -> team.equals(e.getValue()));
        lastOnlineMs.remove(team);
        onlineCounts.remove(team);
        changed();
        return true;
    }

    public String getClaimOwner(ServerLevel level, net.minecraft.core.BlockPos pos) {
        // `ChunkPos` from a block position gives the chunk containing that block. The lookup then
        // goes through the `Level` overload.
        ChunkPos cp = new ChunkPos(pos);
        return getClaimOwner(level, cp);
    }

    // -------------------------
    // Persistence model
    // -------------------------
    private static final class Persisted {
        Map<String, java.util.List<String>> teamMembers;
        Map<String, String> teamLeaders;
        Map<String, String> invites;
        Map<String, String> claims;
        Map<String, Long> lastOnlineMs;
        java.util.List<String> opBypass;
        Boolean enderChestEnabled;
    }
}
