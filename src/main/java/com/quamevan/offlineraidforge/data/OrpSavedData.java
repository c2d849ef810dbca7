/*
 * Holds all of the server's offline-raid state in one SavedData instance taken from the
 * overworld's storage: teams with their members, leaders, colors and last-online times, pending
 * invites, team and server chunk claims, and admin toggles. load rebuilds every map from NBT and
 * m_7176_ writes them back under the same keys. memberToTeam is the reverse index of teamMembers,
 * and the membership mutators update both. Claims are keyed by dimension name and chunk
 * coordinates, and a server claim wins over a team claim on the same key. isTeamProtected combines
 * member presence, the last-online stamp and OrpConfig to decide whether a team's claims are
 * guarded.
 */
package com.quamevan.offlineraidforge.data;

import com.quamevan.offlineraidforge.config.OrpConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

public final class OrpSavedData extends SavedData
{
    public static final String DATA_NAME = "offline_raid_protection_forge";
    public static final String SERVER_CLAIM_OWNER = "__orp_server_claim__";
    public static final String SERVER_CLAIM_DISPLAY_NAME = "Server";

    /**
     * Maps each team name to its member UUIDs, and its key set is the list of existing teams used
     * by findTeam, listTeams and claim.
     */
    private final Map<String, Set<UUID>> teamMembers = new HashMap<>();
    /**
     * Reverse index of teamMembers with one team per player; hasTeam and getTeamOf read only this
     * map, so any membership change must update both maps.
     */
    private final Map<UUID, String> memberToTeam = new HashMap<>();
    private final Map<String, UUID> teamLeaders = new HashMap<>();
    private final Map<String, Integer> teamColors = new HashMap<>();
    /**
     * Maps an invited player to a team name, so each player has at most one pending invite and a
     * new invite replaces the old one.
     */
    private final Map<UUID, String> invites = new HashMap<>();
    private final Map<ClaimKey, String> claims = new HashMap<>();
    /**
     * Server-owned chunks are kept apart from claims, and getClaimOwner checks this set first.
     */
    private final Set<ClaimKey> serverClaims = new HashSet<>();
    /**
     * Maps a team name to the wall-clock milliseconds of its last member sighting, which
     * isTeamProtected reads.
     */
    private final Map<String, Long> lastOnlineMs = new HashMap<>();

    // Admin state — persisted so bypass/toggles survive restarts
    private final Set<UUID> opBypass = new HashSet<>();
    private boolean enderChestEnabled = true;
    private boolean teamDamageEnabled = true;

    /**
     * Loads the data from overworld storage under DATA_NAME through load, or builds an empty
     * instance with the constructor, so every dimension shares one instance.
     */
    public static OrpSavedData get(MinecraftServer server)
    {
        ServerLevel overworld = server.m_129783_();
        return overworld.m_8895_().m_164861_(
                OrpSavedData::load,
                OrpSavedData::new,
                DATA_NAME
        );
    }

    /**
     * Rebuilds the maps from NBT and skips teams with a blank name, members and invites whose UUID
     * does not parse, and claims with a blank team; each member is indexed in memberToTeam as it
     * is read.
     */
    public static OrpSavedData load(CompoundTag tag)
    {
        OrpSavedData data = new OrpSavedData();

        // NBT type ids: 10 = compound, 8 = string, 3 = int
        ListTag teamList = tag.m_128437_("Teams", 10);
        for (Tag rawTeam : teamList)
        {
            CompoundTag teamTag = (CompoundTag) rawTeam;
            String name = teamTag.m_128461_("Name");
            if (name.isBlank())
            {
                continue;
            }

            Set<UUID> members = new HashSet<>();
            ListTag memberList = teamTag.m_128437_("Members", 8);
            for (Tag rawMember : memberList)
            {
                UUID id = parseUuid(rawMember.m_7916_());
                if (id != null)
                {
                    members.add(id);
                    data.memberToTeam.put(id, name);
                }
            }
            data.teamMembers.put(name, members);

            UUID leader = parseUuid(teamTag.m_128461_("Leader"));
            if (leader != null)
            {
                data.teamLeaders.put(name, leader);
            }

            data.lastOnlineMs.put(name, teamTag.m_128454_("LastOnlineMs"));
            // A stored color is masked to 24 bits, so any high byte is dropped; a team with no
            // Color entry falls back to the hashed color in getTeamRgbaColor.
            if (teamTag.m_128425_("Color", 3)) data.teamColors.put(name, teamTag.m_128451_("Color") & 0x00FFFFFF);
        }

        ListTag inviteList = tag.m_128437_("Invites", 10);
        for (Tag rawInvite : inviteList)
        {
            CompoundTag inviteTag = (CompoundTag) rawInvite;
            UUID player = parseUuid(inviteTag.m_128461_("Player"));
            String teamName = inviteTag.m_128461_("Team");
            if (player != null && !teamName.isBlank())
            {
                data.invites.put(player, teamName);
            }
        }

        ListTag claimList = tag.m_128437_("Claims", 10);
        for (Tag rawClaim : claimList)
        {
            CompoundTag claimTag = (CompoundTag) rawClaim;
            String teamName = claimTag.m_128461_("Team");
            if (!teamName.isBlank())
            {
                data.claims.put(readKey(claimTag), teamName);
            }
        }

        ListTag serverClaimList = tag.m_128437_("ServerClaims", 10);
        for (Tag rawClaim : serverClaimList)
        {
            data.serverClaims.add(readKey((CompoundTag) rawClaim));
        }

        ListTag opBypassList = tag.m_128437_("OpBypass", 8);
        for (Tag raw : opBypassList)
        {
            UUID uuid = parseUuid(raw.m_7916_());
            if (uuid != null) data.opBypass.add(uuid);
        }

        // A missing flag loads as true to match the field defaults, so only a stored false turns
        // the feature off.
        data.enderChestEnabled = !tag.m_128441_("EnderChestEnabled") || tag.m_128471_("EnderChestEnabled");
        data.teamDamageEnabled = !tag.m_128441_("TeamDamageEnabled") || tag.m_128471_("TeamDamageEnabled");

        return data;
    }

    /**
     * Uses the DimensionName string when present; entries that carry only the numeric Dimension id
     * go through legacyDimension.
     */
    private static ClaimKey readKey(CompoundTag tag)
    {
        String dimensionName = tag.m_128441_("DimensionName")
                ? tag.m_128461_("DimensionName")
                : legacyDimension(tag.m_128451_("Dimension"));
        return new ClaimKey(dimensionName, tag.m_128451_("X"), tag.m_128451_("Z"));
    }

    /**
     * Maps -1 to the nether and 1 to the end; every other id, including 0, becomes the overworld.
     */
    private static String legacyDimension(int dimension)
    {
        return switch (dimension)
        {
            case -1 -> "minecraft:the_nether";
            case 1 -> "minecraft:the_end";
            default -> "minecraft:overworld";
        };
    }

    /**
     * Writes each map under the keys load reads, with teams in listTeams order; every claim key
     * goes out with DimensionName, so the numeric Dimension field is no longer written.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag)
    {
        ListTag teamList = new ListTag();
        for (String teamName : listTeams())
        {
            CompoundTag teamTag = new CompoundTag();
            teamTag.m_128359_("Name", teamName);
            UUID leader = teamLeaders.get(teamName);
            if (leader != null)
            {
                teamTag.m_128359_("Leader", leader.toString());
            }
            // A team without a stamp is written as 0, and isTeamProtected treats 0 as never
            // protected.
            teamTag.m_128356_("LastOnlineMs", lastOnlineMs.getOrDefault(teamName, 0L));
            if (teamColors.containsKey(teamName)) teamTag.m_128405_("Color", teamColors.get(teamName));

            ListTag members = new ListTag();
            for (UUID member : teamMembers.getOrDefault(teamName, Set.of()))
            {
                members.add(StringTag.m_129297_(member.toString()));
            }
            teamTag.m_128365_("Members", members);
            teamList.add(teamTag);
        }
        tag.m_128365_("Teams", teamList);

        ListTag inviteList = new ListTag();
        invites.forEach((player, team) ->
        {
            CompoundTag inviteTag = new CompoundTag();
            inviteTag.m_128359_("Player", player.toString());
            inviteTag.m_128359_("Team", team);
            inviteList.add(inviteTag);
        });
        tag.m_128365_("Invites", inviteList);

        ListTag claimList = new ListTag();
        claims.forEach((key, teamName) ->
        {
            CompoundTag claimTag = writeKey(key);
            claimTag.m_128359_("Team", teamName);
            claimList.add(claimTag);
        });
        tag.m_128365_("Claims", claimList);

        ListTag serverClaimList = new ListTag();
        serverClaims.forEach(key -> serverClaimList.add(writeKey(key)));
        tag.m_128365_("ServerClaims", serverClaimList);

        ListTag opBypassList = new ListTag();
        opBypass.forEach(uuid -> opBypassList.add(StringTag.m_129297_(uuid.toString())));
        tag.m_128365_("OpBypass", opBypassList);
        tag.m_128379_("EnderChestEnabled", enderChestEnabled);
        tag.m_128379_("TeamDamageEnabled", teamDamageEnabled);

        return tag;
    }

    private static CompoundTag writeKey(ClaimKey key)
    {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("DimensionName", key.dimension);
        tag.m_128405_("X", key.x);
        tag.m_128405_("Z", key.z);
        return tag;
    }

    /**
     * Returns null for null, blank or malformed text instead of throwing, so load can skip bad
     * entries.
     */
    private static UUID parseUuid(String value)
    {
        try
        {
            return value == null || value.isBlank() ? null : UUID.fromString(value);
        }
        catch (IllegalArgumentException ignored)
        {
            return null;
        }
    }

    public boolean hasTeam(UUID player)
    {
        return memberToTeam.containsKey(player);
    }

    public String getTeamOf(UUID player)
    {
        return memberToTeam.get(player);
    }

    /**
     * Rejects a leader who is already in a team, names that trim to empty or exceed 32 characters,
     * the reserved server owner name in any case, and names that match an existing team
     * case-insensitively. The trimmed name is stored, and lastOnlineMs starts at now so the grace
     * period runs from creation.
     */
    public boolean createTeam(String teamName, UUID leader)
    {
        if (teamName == null || leader == null || hasTeam(leader))
        {
            return false;
        }

        String clean = teamName.trim();
        if (clean.isEmpty() || clean.length() > 32 || SERVER_CLAIM_OWNER.equalsIgnoreCase(clean) || findTeam(clean) != null)
        {
            return false;
        }

        teamMembers.put(clean, new HashSet<>(Set.of(leader)));
        memberToTeam.put(leader, clean);
        teamLeaders.put(clean, leader);
        lastOnlineMs.put(clean, System.currentTimeMillis());
        // Each successful change in this class ends with this call, and a new mutator should do
        // the same.
        m_77762_();
        return true;
    }

    /**
     * Does a case-insensitive lookup that returns the stored spelling, or null; for example,
     * "alpha" finds a team stored as "Alpha".
     */
    public String findTeam(String teamName)
    {
        return teamMembers.keySet()
                .stream()
                .filter(name -> name.equalsIgnoreCase(teamName))
                .findFirst()
                .orElse(null);
    }

    /**
     * The inviter only has to belong to a team, and the target must not already be in one; the
     * invite names the inviter's team.
     */
    public boolean invite(UUID inviter, UUID target)
    {
        String teamName = memberToTeam.get(inviter);
        if (teamName == null || memberToTeam.containsKey(target))
        {
            return false;
        }

        invites.put(target, teamName);
        m_77762_();
        return true;
    }

    public String getInvite(UUID player)
    {
        return invites.get(player);
    }

    /**
     * A null requestedTeam accepts the pending invite. Otherwise the name is resolved
     * case-insensitively and must be the invited team, so naming another team without an invite
     * fails.
     */
    public boolean acceptInvite(UUID player, String requestedTeam)
    {
        String invitedTeam = invites.get(player);
        if (invitedTeam == null)
        {
            return false;
        }

        String teamName = findTeam(requestedTeam == null ? invitedTeam : requestedTeam);
        if (teamName == null || !teamName.equals(invitedTeam) || hasTeam(player))
        {
            return false;
        }

        teamMembers.get(teamName).add(player);
        memberToTeam.put(player, teamName);
        // The invite is consumed only on success, so a failed accept leaves it pending.
        invites.remove(player);
        m_77762_();
        return true;
    }

    /**
     * Leadership passes to whichever member the set yields first. When the last member leaves, the
     * team, its pending invites and all its claims are dropped.
     */
    public boolean leave(UUID player)
    {
        // Removing the entry from memberToTeam both checks membership and clears the index in one
        // step.
        String teamName = memberToTeam.remove(player);
        if (teamName == null)
        {
            return false;
        }

        Set<UUID> members = teamMembers.get(teamName);
        members.remove(player);
        invites.remove(player);

        if (player.equals(teamLeaders.get(teamName)))
        {
            teamLeaders.put(teamName, members.stream().findFirst().orElse(null));
        }

        if (members.isEmpty())
        {
            teamMembers.remove(teamName);
            teamLeaders.remove(teamName);
            teamColors.remove(teamName);
            lastOnlineMs.remove(teamName);
            invites.values().removeIf(teamName::equals);
            claims.entrySet().removeIf(entry -> teamName.equals(entry.getValue()));
        }

        m_77762_();
        return true;
    }

    /**
     * Returns the connected player's profile name when the leader is online, the UUID text when
     * the leader is not, and "(none)" when no leader is recorded.
     */
    public String getLeaderName(MinecraftServer server, String teamName)
    {
        UUID leader = teamLeaders.get(teamName);
        if (leader == null)
        {
            return "(none)";
        }

        ServerPlayer player = server.m_6846_().m_11259_(leader);
        return player == null ? leader.toString() : player.m_36316_().getName();
    }

    public int getMemberCount(String teamName)
    {
        return teamMembers.getOrDefault(teamName, Set.of()).size();
    }

    /**
     * Returns a new list sorted case-insensitively, which gives m_7176_ a stable team order and
     * lets callers modify the result.
     */
    public List<String> listTeams()
    {
        List<String> teams = new ArrayList<>(teamMembers.keySet());
        teams.sort(String.CASE_INSENSITIVE_ORDER);
        return teams;
    }

    /**
     * Scans every connected player for membership, and an unknown team yields false.
     */
    public boolean anyMemberOnline(MinecraftServer server, String teamName)
    {
        Set<UUID> members = teamMembers.get(teamName);
        return members != null && server.m_6846_()
                .m_11314_()
                .stream()
                .anyMatch(player -> members.contains(player.m_20148_()));
    }

    /**
     * Refreshes the stamp of the player's team; a player without a team is ignored and nothing is
     * flagged for saving.
     */
    public void markMemberSeen(UUID player)
    {
        String teamName = memberToTeam.get(player);
        if (teamName != null)
        {
            lastOnlineMs.put(teamName, System.currentTimeMillis());
            m_77762_();
        }
    }

    public long getLastOnlineMs(String teamName)
    {
        return lastOnlineMs.getOrDefault(teamName, 0L);
    }

    /**
     * The server pseudo-team is protected whenever the feature is enabled. A real team is
     * protected only when the feature is enabled, no member is online, a stamp exists and the
     * grace period has passed. With the default of 1800 seconds, a team last seen at time T
     * becomes protected at T + 1,800,000 ms.
     */
    public boolean isTeamProtected(MinecraftServer server, String teamName)
    {
        if (SERVER_CLAIM_OWNER.equals(teamName))
        {
            return OrpConfig.enabled();
        }

        if (!OrpConfig.enabled() || teamName == null || anyMemberOnline(server, teamName))
        {
            return false;
        }

        long lastOnline = getLastOnlineMs(teamName);
        // The 1000L multiplier makes the grace-period product a long, so it matches the
        // millisecond difference.
        return lastOnline > 0L && System.currentTimeMillis() - lastOnline >= OrpConfig.offlineGraceSeconds() * 1000L;
    }

    /**
     * Fails for unknown teams and for chunks already held by any team or the server; the team name
     * must match the stored spelling exactly.
     */
    public boolean claim(String dimension, ChunkPos chunkPos, String teamName)
    {
        ClaimKey key = new ClaimKey(dimension, chunkPos);
        if (teamName == null || !teamMembers.containsKey(teamName) || claims.containsKey(key) || serverClaims.contains(key))
        {
            return false;
        }

        claims.put(key, teamName);
        m_77762_();
        return true;
    }

    /**
     * Only the team recorded as owner can remove its claim, and server claims are left alone here
     * and need unclaimForServer.
     */
    public boolean unclaim(String dimension, ChunkPos chunkPos, String teamName)
    {
        ClaimKey key = new ClaimKey(dimension, chunkPos);
        if (!Objects.equals(teamName, claims.get(key)))
        {
            return false;
        }

        claims.remove(key);
        m_77762_();
        return true;
    }

    /**
     * Server claims take precedence and return SERVER_CLAIM_OWNER; otherwise the result is the
     * team name, or null when the chunk is unclaimed.
     */
    public String getClaimOwner(String dimension, ChunkPos chunkPos)
    {
        ClaimKey key = new ClaimKey(dimension, chunkPos);
        return serverClaims.contains(key) ? SERVER_CLAIM_OWNER : claims.get(key);
    }

    public boolean isClaimed(String dimension, ChunkPos chunkPos)
    {
        return getClaimOwner(dimension, chunkPos) != null;
    }

    public boolean forceUnclaim(String dimension, ChunkPos chunkPos)
    {
        ClaimKey key = new ClaimKey(dimension, chunkPos);
        // The non-short-circuit | runs both removals, so a key in both collections is cleared from
        // each.
        boolean changed = (claims.remove(key) != null) | serverClaims.remove(key);
        if (changed) m_77762_();
        return changed;
    }

    /**
     * Clears a square of chunks in one dimension whose x and z each lie within radius of the
     * center; for example, radius 1 around (0, 0) covers the 9 chunks from (-1, -1) to (1, 1). The
     * return value is the combined drop in the sizes of both collections.
     */
    public int forceUnclaimRadius(String dimension, int centerX, int centerZ, int radius)
    {
        int before = claims.size() + serverClaims.size();
        claims.keySet().removeIf(k -> k.dimension.equals(dimension)
                && Math.abs(k.x - centerX) <= radius
                && Math.abs(k.z - centerZ) <= radius);
        serverClaims.removeIf(k -> k.dimension.equals(dimension)
                && Math.abs(k.x - centerX) <= radius
                && Math.abs(k.z - centerZ) <= radius);
        int removed = before - claims.size() - serverClaims.size();
        if (removed > 0) m_77762_();
        return removed;
    }

    /**
     * Removes the whole team at once, matched case-insensitively, and clears every member's index
     * entry, the team's invites, claims and stamp.
     */
    public boolean deleteTeam(String teamName)
    {
        String realName = findTeam(teamName);
        if (realName == null) return false;

        Set<UUID> members = teamMembers.remove(realName);
        members.forEach(memberToTeam::remove);
        teamLeaders.remove(realName);
        teamColors.remove(realName);
        invites.entrySet().removeIf(e -> realName.equals(e.getValue()));
        claims.entrySet().removeIf(e -> realName.equals(e.getValue()));
        lastOnlineMs.remove(realName);
        m_77762_();
        return true;
    }

    /** Copy of all claims, with server claims listed under the server owner. */
    public Map<ClaimKey, String> copyClaims()
    {
        // Server keys are put after the team claims, so a key in both maps reports the server
        // owner, just as getClaimOwner does.
        Map<ClaimKey, String> snapshot = new LinkedHashMap<>(claims);
        serverClaims.forEach(key -> snapshot.put(key, SERVER_CLAIM_OWNER));
        return snapshot;
    }

    /**
     * Takes over a chunk even when a team holds it and drops that team's claim; it fails only if
     * the server already owns the chunk.
     */
    public boolean claimForServer(String dimension, ChunkPos chunkPos)
    {
        ClaimKey key = new ClaimKey(dimension, chunkPos);
        if (serverClaims.contains(key)) return false;
        claims.remove(key);
        serverClaims.add(key);
        m_77762_();
        return true;
    }

    public boolean unclaimForServer(String dimension, ChunkPos chunkPos)
    {
        boolean changed = serverClaims.remove(new ClaimKey(dimension, chunkPos));
        if (changed) m_77762_();
        return changed;
    }

    public int getServerClaimCount()
    {
        return serverClaims.size();
    }

    /**
     * Uses an exact, case-sensitive match against the reserved owner string.
     */
    public static boolean isServerClaimOwner(String owner)
    {
        return SERVER_CLAIM_OWNER.equals(owner);
    }

    public static String getClaimDisplayName(String owner)
    {
        return isServerClaimOwner(owner) ? SERVER_CLAIM_DISPLAY_NAME : owner;
    }

    /** Stable renderer color for a team or the server pseudo-team. */
    public int getTeamRgbaColor(String owner)
    {
        // Colors are packed as RGBA with alpha 0xFF in the low byte, and the server's color is
        // fixed at 0xFF3333FF.
        if (isServerClaimOwner(owner))
        {
            int r = 0xFF;
            int g = 0x33;
            int b = 0x33;
            return (r << 24) | (g << 16) | (b << 8) | 0xFF;
        }

        // A custom color is the 24-bit RGB shifted up one byte, so 0x123456 becomes 0x123456FF.
        Integer custom = teamColors.get(owner);
        if (custom != null) return ((custom & 0x00FFFFFF) << 8) | 0xFF;

        // Without a custom color, each channel comes from a differently shifted hash and lands in
        // 80 to 229, which keeps colors mid-bright; a null owner hashes to 0 and gets 0x505050FF.
        int hash = owner == null ? 0 : owner.hashCode();
        int r = 80 + Math.floorMod(hash, 150);
        int g = 80 + Math.floorMod(hash >> 8, 150);
        int b = 80 + Math.floorMod(hash >> 16, 150);
        return (r << 24) | (g << 16) | (b << 8) | 0xFF;
    }

    /**
     * Applies the color to the team the given player belongs to, masked to 24 bits, and fails when
     * the player has no team.
     */
    public boolean setTeamColor(UUID leader, int rgb)
    {
        String teamName = getTeamOf(leader);
        if (teamName == null) return false;
        teamColors.put(teamName, rgb & 0x00FFFFFF);
        m_77762_();
        return true;
    }

    public String getTeamColorHex(String teamName)
    {
        // Drops the alpha byte and formats six hex digits, so the null-hash color 0x505050FF
        // becomes "#505050".
        return String.format("#%06X", getTeamRgbaColor(teamName) >>> 8);
    }

    // ── Admin state accessors ──────────────────────────────────────────────

    public boolean isOpBypassing(UUID uuid) { return opBypass.contains(uuid); }

    /**
     * Adding a UUID that is already present, or removing an absent one, still flags the data for
     * saving.
     */
    public void setOpBypassing(UUID uuid, boolean enabled)
    {
        if (enabled) opBypass.add(uuid); else opBypass.remove(uuid);
        m_77762_();
    }

    public boolean isEnderChestEnabled() { return enderChestEnabled; }

    public void setEnderChestEnabled(boolean enabled)
    {
        this.enderChestEnabled = enabled;
        m_77762_();
    }

    public boolean isTeamDamageEnabled() { return teamDamageEnabled; }

    public void setTeamDamageEnabled(boolean enabled)
    {
        this.teamDamageEnabled = enabled;
        m_77762_();
    }
}
