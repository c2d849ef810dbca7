// Stand-in for Xaero's World Map MapWorld: caches each drawn region's highlight hash until cleared.
package xaero.map.world;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import xaero.map.highlight.AbstractHighlighter;
import xaero.map.highlight.HighlighterRegistry;

public class MapWorld {
    private final Map<String, Integer> highlightHashes = new HashMap<>();

    /** The region's hash over every highlighter that has highlights there, computed once until cleared. */
    public int getHighlightHash(HighlighterRegistry registry, ResourceKey<Level> dimension, int regionX, int regionZ) {
        return highlightHashes.computeIfAbsent(dimension.location() + " " + regionX + " " + regionZ, key -> {
            int hash = 0;
            for (AbstractHighlighter h : registry.getHighlighters())
                if (h.regionHasHighlights(dimension, regionX, regionZ)) hash = 31 * hash + h.calculateRegionHash(dimension, regionX, regionZ);
            return hash;
        });
    }

    public int cachedHighlightHashCount() { return highlightHashes.size(); }

    public void clearAllCachedHighlightHashes() { highlightHashes.clear(); }
}
