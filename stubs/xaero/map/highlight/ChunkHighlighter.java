// Stand-in for Xaero's World Map ChunkHighlighter: a highlighter that colours whole chunks.
package xaero.map.highlight;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public abstract class ChunkHighlighter extends AbstractHighlighter {
    protected ChunkHighlighter(boolean coveringOutsideDiscovered) { super(coveringOutsideDiscovered); }

    /** Fill, then the north, east, south and west edge colours, or null when nothing is drawn. */
    protected abstract int[] getColors(ResourceKey<Level> dimension, int chunkX, int chunkZ);

    public int[] getChunkHighlightColors(ResourceKey<Level> dimension, int chunkX, int chunkZ) {
        return chunkIsHighlit(dimension, chunkX, chunkZ) ? getColors(dimension, chunkX, chunkZ) : null;
    }
}
