/*
 * Builds lists of chunk cells for square and circle drag shapes, refusing any shape with more
 * cells than a caller-given limit. square knows its exact cell count up front and checks it before
 * building anything. circle first rejects on a lower bound, then still counts cells while it
 * scans. Both return a Result whose tooLarge flag marks a rejection that carries an empty list.
 */
package com.quamevan.offlineraidforge.client;

import java.util.ArrayList;
import java.util.List;

/** Bounded chunk-shape generation for drag selections. */
public final class ChunkSelection {
    private ChunkSelection() {
    }

    public static Result square(int startX, int startZ, int endX, int endZ, int maxChunks) {
        int minX = Math.min(startX, endX);
        int maxX = Math.max(startX, endX);
        int minZ = Math.min(startZ, endZ);
        int maxZ = Math.max(startZ, endZ);
        // The long casts keep huge drags from overflowing int; for example, a drag from (0,0) to
        // (2,1) gives 3 * 2 = 6 cells.
        long count = (long) (maxX - minX + 1) * (long) (maxZ - minZ + 1);
        if (count > maxChunks) {
            return Result.rejected();
        }

        List<ChunkDragPath.Point> chunks = new ArrayList<>((int) count);
        for (int z = minZ; z <= maxZ; z++) {
            for (int x = minX; x <= maxX; x++) {
                chunks.add(new ChunkDragPath.Point(x, z));
            }
        }
        return Result.success(chunks);
    }

    public static Result circle(int startX, int startZ, int endX, int endZ, int maxChunks) {
        long deltaX = (long) endX - startX;
        long deltaZ = (long) endZ - startZ;
        long distanceSquared = deltaX * deltaX + deltaZ * deltaZ;
        // Rounding up makes the scanned box cover every cell within the exact distance; a drag
        // offset of (3,4) gives distanceSquared 25 and radius 5.
        int radius = (int) Math.ceil(Math.sqrt(distanceSquared));

        // Every point with |dx| + |dz| <= guaranteedRadius lies inside the circle,
        // so the shape is rejected early if even that diamond exceeds the limit.
        int guaranteedRadius = (int) Math.floor(Math.sqrt(distanceSquared / 2.0D));
        // A diamond of radius r holds 2r(r+1)+1 cells; for offset (3,4), floor(sqrt(12.5)) = 3
        // gives 25.
        long maximumOutput = 2L * guaranteedRadius * (guaranteedRadius + 1L) + 1L;
        if (maximumOutput > maxChunks) {
            return Result.rejected();
        }

        List<ChunkDragPath.Point> chunks = new ArrayList<>();
        for (int z = startZ - radius; z <= startZ + radius; z++) {
            for (int x = startX - radius; x <= startX + radius; x++) {
                long ox = (long) x - startX;
                long oz = (long) z - startZ;
                // The test is inclusive on the exact squared distance, so a zero-length drag still
                // selects its single start cell.
                if (ox * ox + oz * oz <= distanceSquared) {
                    // The diamond check is only a lower bound, so the real count is still capped
                    // here.
                    if (chunks.size() >= maxChunks) {
                        return Result.rejected();
                    }
                    chunks.add(new ChunkDragPath.Point(x, z));
                }
            }
        }
        return Result.success(List.copyOf(chunks));
    }

    public record Result(List<ChunkDragPath.Point> points, boolean tooLarge) {
        private static Result success(List<ChunkDragPath.Point> points) {
            return new Result(points, false);
        }

        private static Result rejected() {
            return new Result(List.of(), true);
        }
    }
}
