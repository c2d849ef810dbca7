// Stand-in for Xaero's World Map MapProcessor: the session's map world and highlighter registry.
package xaero.map;

import xaero.map.highlight.HighlighterRegistry;
import xaero.map.world.MapWorld;

public class MapProcessor {
    private final MapWorld mapWorld = new MapWorld();
    private final HighlighterRegistry highlighterRegistry;

    public MapProcessor(HighlighterRegistry highlighterRegistry) { this.highlighterRegistry = highlighterRegistry; }

    public MapWorld getMapWorld() { return mapWorld; }
    public HighlighterRegistry getHighlighterRegistry() { return highlighterRegistry; }
}
