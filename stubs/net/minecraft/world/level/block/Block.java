// Stand-in for Minecraft's Block: registers itself and its item under one id.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final Item item;
    private final BlockState defaultState;

    public Block(ResourceLocation id, boolean hasBlockEntity) {
        // Minecraft blocks don't register themselves, and their items are made and registered
        // separately.
        BuiltInRegistries.BLOCK.register(id, this);
        this.item = BuiltInRegistries.ITEM.register(id, new Item());
        this.defaultState = new BlockState(this, hasBlockEntity);
    }

    public Item asItem() { return item; }
    public BlockState defaultBlockState() { return defaultState; }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.BLOCK.getKey(this)); }
}
