// Stand-in for Minecraft's ChunkPos (Mojang and 1.20.1 SRG names): chunk coordinates.
package net.minecraft.world.level;

import java.util.Objects;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    public final int x;
    public final int z;
    /**
     * Copies of x and z; in Minecraft each is the same field.
     */
    public final int f_45578_;
    public final int f_45579_;

    public ChunkPos(int x, int z) {
        this.x = this.f_45578_ = x;
        this.z = this.f_45579_ = z;
    }

    public ChunkPos(BlockPos pos) { this(pos.getX() >> 4, pos.getZ() >> 4); }

    @Override public boolean equals(Object o) { return o instanceof ChunkPos c && c.x == x && c.z == z; }
    @Override public int hashCode() { return Objects.hash(x, z); }
    @Override public String toString() { return "[" + x + ", " + z + "]"; }
}
