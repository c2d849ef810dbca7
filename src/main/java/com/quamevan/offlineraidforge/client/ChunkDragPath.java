package com.quamevan.offlineraidforge.client;

import java.util.Set;

/** Expands a sampled pointer drag into connected chunk cells between samples. */
public final class ChunkDragPath {
    private ChunkDragPath() {
    }

    /**
     * Adds every cell on the line from start to end inclusive. Once the set reaches maxPoints, the
     * walk stops at the first cell not already present, so the line can end short of its end
     * point.
     */
    public static void appendLine(
        Set<Point> targets,
        int startX,
        int startZ,
        int endX,
        int endZ,
        int maxPoints
    ) {
        int x = startX;
        int z = startZ;
        int dx = Math.abs(endX - startX);
        int stepX = startX < endX ? 1 : -1;
        int dz = -Math.abs(endZ - startZ);
        int stepZ = startZ < endZ ? 1 : -1;
        int error = dx + dz;

        // Once the limit is reached, the walk only continues through points
        // that are already in the set.
        while (targets.size() < maxPoints || targets.contains(new Point(x, z))) {
            targets.add(new Point(x, z));
            if (x == endX && z == endZ) {
                return;
            }
            int twiceError = error * 2;
            // Both branches may run in one pass, giving a diagonal step. For (0,0) to (2,1) the
            // cells are (0,0), (1,1), (2,1).
            if (twiceError >= dz) {
                error += dz;
                x += stepX;
            }
            if (twiceError <= dx) {
                error += dx;
                z += stepZ;
            }
        }
    }

    public record Point(int x, int z) {
    }
}
