/*
 * Holds the client's copy of synced claims, keyed by dimension id and chunk x/z, for lookups by
 * the map highlighter. replaceAll swaps in a whole new immutable map with one volatile write, so a
 * reader sees either the old snapshot or the new one and never a half-built map.
 */
package com.quamevan.offlineraidforge.client;

import com.quamevan.offlineraidforge.network.ClaimSyncMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class ClientClaimCache {
    /**
     * Starts empty, so any lookup before the first sync returns null.
     */
    private static volatile Map<Key, ClaimInfo> claims = Map.of();

    private ClientClaimCache() {}

    public static void replaceAll(List<ClaimSyncMessage.Entry> entries) {
        Map<Key, ClaimInfo> next = new HashMap<>();
        for (ClaimSyncMessage.Entry e : entries) {
            next.put(new Key(e.dimension(), e.x(), e.z()), new ClaimInfo(e.team(), e.protectedNow(), e.serverClaim(), e.rgbaColor()));
        }
        // If two entries name the same chunk, the later one wins in the put; the map is then
        // copied so the published snapshot cannot change.
        claims = Map.copyOf(next);
    }

    public static ClaimInfo get(String dim, int x, int z) {
        return claims.get(new Key(dim, x, z));
    }

    public static boolean hasClaimsInRegion(String dim, int rx, int rz) {
        // Regions are 32 by 32 chunks, and the arithmetic shift rounds down: chunk 40 is in region
        // 1 and chunk -1 is in region -1. Each call scans every cached claim.
        return claims.keySet().stream().anyMatch(k -> k.dimension.equals(dim) && k.x >> 5 == rx && k.z >> 5 == rz);
    }

    /**
     * Folds every claim in the region into the hash, so changing any of its claims usually changes
     * the value. A region with no claims returns 1.
     */
    public static int regionHash(String dim, int rx, int rz) {
        int hash = 1;
        for (var e : claims.entrySet()) {
            if (e.getKey().dimension.equals(dim) && e.getKey().x >> 5 == rx && e.getKey().z >> 5 == rz)
                hash = 31 * hash + Objects.hash(e.getKey(), e.getValue());
        }
        return hash;
    }

    private record Key(String dimension, int x, int z) {}
    public record ClaimInfo(String team, boolean protectedNow, boolean serverClaim, int rgbaColor) {}
}
