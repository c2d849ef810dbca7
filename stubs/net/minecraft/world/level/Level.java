// Stand-in for Minecraft's Level (Mojang and 1.20.1 SRG names): a dimension holding block states.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(new ResourceLocation("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(new ResourceLocation("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(new ResourceLocation("the_end"));

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();

    public Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    @Override public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        if (state.getBlock() == Blocks.AIR) blocks.remove(pos); else blocks.put(pos, state);
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return blocks.remove(pos) != null;
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        // Gives a new BlockEntity on each call, so two calls never return the same object;
        // Minecraft returns the one stored at the position.
        return getBlockState(pos).hasBlockEntity() ? new BlockEntity() : null;
    }
    public BlockEntity m_7702_(BlockPos pos) { return getBlockEntity(pos); }

    public boolean isClientSide() { return clientSide; }
    public boolean m_5776_() { return clientSide; }

    public MinecraftServer getServer() { return null; }
    public MinecraftServer m_7654_() { return getServer(); }

    public ResourceKey<Level> dimension() { return dimension; }
    public ResourceKey<Level> m_46472_() { return dimension; }
}
