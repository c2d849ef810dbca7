/*
 * Adapts the client claim cache to Xaero's chunk highlighter. Each callback turns the dimension
 * key into its string id and queries ClientClaimCache by chunk or region coordinates. Claimed
 * chunks get a faint fill in the claim's colour and stronger edges wherever the neighbour belongs
 * to a different team or is unclaimed. Tooltips name the team and its protection state.
 */
package com.quamevan.offlineraidforge.client;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import xaero.map.highlight.ChunkHighlighter;

public final class OrpClaimsHighlighter extends ChunkHighlighter {
    /**
     * Alpha sits in the low byte of the RGBA int: 70 gives a faint fill and 210 a nearly opaque
     * border.
     */
    private static final int FILL_ALPHA = 70;
    private static final int BORDER_ALPHA = 210;

    public OrpClaimsHighlighter() {
        super(true);
    }

    private static String dim(ResourceKey<Level> key) {
        return key.m_135782_().toString();
    }

    @Override public boolean regionHasHighlights(ResourceKey<Level> dimension, int x, int z) {
        return ClientClaimCache.hasClaimsInRegion(dim(dimension), x, z);
    }

    @Override public int calculateRegionHash(ResourceKey<Level> dimension, int x, int z) {
        return ClientClaimCache.regionHash(dim(dimension), x, z);
    }

    @Override public boolean chunkIsHighlit(ResourceKey<Level> dimension, int x, int z) {
        return ClientClaimCache.get(dim(dimension), x, z) != null;
    }

    @Override protected int[] getColors(ResourceKey<Level> dimension, int x, int z) {
        String dim = dim(dimension);
        ClientClaimCache.ClaimInfo info = ClientClaimCache.get(dim, x, z);
        if (info == null) return null;

        // Fill colour, then the north, east, south and west edges; an edge gets the
        // stronger border alpha unless the neighbouring chunk belongs to the same team.
        return new int[] {
            withAlpha(info.rgbaColor(), FILL_ALPHA),
            edge(dim, x, z - 1, info),
            edge(dim, x + 1, z, info),
            edge(dim, x, z + 1, info),
            edge(dim, x - 1, z, info)
        };
    }

    private static int edge(String dim, int x, int z, ClientClaimCache.ClaimInfo info) {
        ClientClaimCache.ClaimInfo n = ClientClaimCache.get(dim, x, z);
        // A neighbour with the same team name gets the fill alpha, so a team's adjacent chunks
        // blend into one area. Any other neighbour, including an unclaimed one, gets the border
        // alpha.
        return withAlpha(info.rgbaColor(), n != null && info.team().equals(n.team()) ? FILL_ALPHA : BORDER_ALPHA);
    }

    private static int withAlpha(int rgba, int alpha) {
        // Keeps red, green and blue in the top three bytes and replaces the low byte, so
        // 0x3366CCFF with alpha 70 becomes 0x3366CC46.
        return (rgba & ~0xFF) | (alpha & 0xFF);
    }

    @Override public Component getChunkHighlightSubtleTooltip(ResourceKey<Level> d, int x, int z) {
        return tooltip(ClientClaimCache.get(dim(d), x, z));
    }
    @Override public Component getChunkHighlightBluntTooltip(ResourceKey<Level> d, int x, int z) {
        return tooltip(ClientClaimCache.get(dim(d), x, z));
    }
    @Override public Component getBlockHighlightBluntTooltip(ResourceKey<Level> d, int x, int z) {
        // These tooltips receive block coordinates, and shifting right by 4 gives the chunk: block
        // 31 is chunk 1 and block -1 is chunk -1.
        return tooltip(ClientClaimCache.get(dim(d), x >> 4, z >> 4));
    }
    @Override public void addMinimapBlockHighlightTooltips(List<Component> list, ResourceKey<Level> d, int x, int z, int width) {
        Component t = tooltip(ClientClaimCache.get(dim(d), x >> 4, z >> 4));
        if (t != null) list.add(t);
    }

    private static Component tooltip(ClientClaimCache.ClaimInfo info) {
        if (info == null) {
            return null;
        }
        // A server claim is always shown as permanent whatever protectedNow says; otherwise
        // protectedNow picks between the two team states.
        String state = info.serverClaim() ? "Permanent server claim" : info.protectedNow() ? "Offline protection active" : "Team online / grace period";
        return Component.m_237113_("ORP: " + info.team() + " — " + state);
    }
}
