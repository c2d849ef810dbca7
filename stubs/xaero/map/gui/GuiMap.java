// Stand-in for Xaero's World Map GuiMap: the map screen and the block under the cursor (no dimension
// when the cursor is off the map).
package xaero.map.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class GuiMap extends Screen {
    private int mouseBlockPosX;
    private int mouseBlockPosZ;
    private ResourceKey<Level> mouseBlockDim;

    public void setMouseBlock(ResourceKey<Level> dimension, int blockX, int blockZ) {
        mouseBlockDim = dimension;
        mouseBlockPosX = blockX;
        mouseBlockPosZ = blockZ;
    }
}
