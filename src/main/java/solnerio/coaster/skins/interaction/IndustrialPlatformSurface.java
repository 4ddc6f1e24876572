/*
 * Computes, from a bearing position, the collision box and the block cells of a platform covering
 * the bearing's column and the eight columns around it.
 */
package solnerio.coaster.skins.interaction;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

/** Geometry of the 3x3 platform surface centred on a bearing position. */
public final class IndustrialPlatformSurface {
    /** Vertical extent of the platform surface, relative to the bearing position. */
    public static final double BOTTOM = 0.75D;
    /**
     * With BOTTOM this gives a quarter-block-thick slab at the top of the bearing's block row.
     */
    public static final double TOP = 1.0D;

    private IndustrialPlatformSurface() {
    }

    public static AABB bounds(final BlockPos bearingPosition) {
        // For a bearing at (10, 64, 10) this spans x 9 to 12, y 64.75 to 65 and z 9 to 12, three
        // blocks wide in each horizontal direction.
        return new AABB(
                bearingPosition.getX() - 1.0D,
                bearingPosition.getY() + BOTTOM,
                bearingPosition.getZ() - 1.0D,
                bearingPosition.getX() + 2.0D,
                bearingPosition.getY() + TOP,
                bearingPosition.getZ() + 2.0D);
    }

    /**
     * Returns a new mutable list of the eight horizontal neighbours at the bearing's Y.
     */
    public static List<BlockPos> supportCells(final BlockPos bearingPosition) {
        final List<BlockPos> cells = new ArrayList<>(8);
        for (int x = -1; x <= 1; ++x) {
            for (int z = -1; z <= 1; ++z) {
                // Skipping (0, 0) leaves out the bearing's own cell.
                if (x != 0 || z != 0) {
                    cells.add(bearingPosition.offset(x, 0, z));
                }
            }
        }
        return cells;
    }
}
