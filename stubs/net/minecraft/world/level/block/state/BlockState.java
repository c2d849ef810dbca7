// Stand-in for Minecraft's BlockState (Mojang and 1.20.1 SRG names): a block and whether it holds a
// block entity.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public class BlockState {
    private final Block block;
    private final boolean hasBlockEntity;

    public BlockState(Block block, boolean hasBlockEntity) {
        this.block = block;
        this.hasBlockEntity = hasBlockEntity;
    }

    public Block getBlock() { return block; }
    public boolean hasBlockEntity() { return hasBlockEntity; }
    public boolean m_60713_(Block other) { return block == other; }

    @Override public String toString() { return block.toString(); }
}
