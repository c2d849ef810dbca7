package com.quamevan.offlineraidforge.data;

import java.util.Objects;

import net.minecraft.world.level.ChunkPos;

/**
 * One claimed chunk: its dimension id (such as minecraft:overworld) and chunk coordinates. Equal by
 * value, so it keys the claim maps and sets.
 */
public final class ClaimKey
{
    public final String dimension;
    public final int x;
    public final int z;

    public ClaimKey(String dimension, int x, int z)
    {
        this.dimension = dimension;
        this.x = x;
        this.z = z;
    }

    public ClaimKey(String dimension, ChunkPos chunkPos)
    {
        this(dimension, chunkPos.f_45578_, chunkPos.f_45579_);
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof ClaimKey key && x == key.x && z == key.z && dimension.equals(key.dimension);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(dimension, x, z);
    }
}
