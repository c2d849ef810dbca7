// Stand-in for Minecraft's Blocks (Mojang and 1.20.1 SRG names): a few vanilla blocks; any other id
// becomes a plain block without a block entity.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Blocks {
    public static final Block AIR = new Block(new ResourceLocation("air"), false);
    public static final Block CHEST = new Block(new ResourceLocation("chest"), true);
    public static final Block ENDER_CHEST = new Block(new ResourceLocation("ender_chest"), true);
    public static final Block f_50265_ = ENDER_CHEST;

    private Blocks() {}

    public static Block byId(String id) {
        ResourceLocation key = new ResourceLocation(id);
        Block block = BuiltInRegistries.BLOCK.get(key);
        return block != null ? block : new Block(key, false);
    }
}
