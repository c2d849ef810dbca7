// Stand-in for Xaero's World Map AbstractHighlighter: what the map asks a highlighter.
package xaero.map.highlight;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public abstract class AbstractHighlighter {
    protected final boolean coveringOutsideDiscovered;

    protected AbstractHighlighter(boolean coveringOutsideDiscovered) { this.coveringOutsideDiscovered = coveringOutsideDiscovered; }

    public abstract boolean regionHasHighlights(ResourceKey<Level> dimension, int regionX, int regionZ);
    public abstract int calculateRegionHash(ResourceKey<Level> dimension, int regionX, int regionZ);
    public abstract boolean chunkIsHighlit(ResourceKey<Level> dimension, int chunkX, int chunkZ);
    public abstract Component getChunkHighlightSubtleTooltip(ResourceKey<Level> dimension, int chunkX, int chunkZ);
    public abstract Component getChunkHighlightBluntTooltip(ResourceKey<Level> dimension, int chunkX, int chunkZ);
    public abstract Component getBlockHighlightBluntTooltip(ResourceKey<Level> dimension, int blockX, int blockZ);
    public abstract void addMinimapBlockHighlightTooltips(List<Component> list, ResourceKey<Level> dimension, int blockX, int blockZ, int width);
}
