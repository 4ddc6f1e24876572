// Stand-in for Minecraft's VoxelShape: a list of boxes in block units.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    /** Drops boxes wholly inside another one; the covered space stays the same. */
    public VoxelShape optimize() {
        List<AABB> kept = new ArrayList<>();
        for (int i = 0; i < boxes.size(); i++) {
            AABB box = boxes.get(i);
            boolean inside = false;
            for (int j = 0; j < boxes.size() && !inside; j++) {
                AABB other = boxes.get(j);
                inside = j != i && other.minX <= box.minX && other.minY <= box.minY && other.minZ <= box.minZ
                        && other.maxX >= box.maxX && other.maxY >= box.maxY && other.maxZ >= box.maxZ
                        && (j < i || !other.equals(box));
            }
            if (!inside) kept.add(box);
        }
        return new VoxelShape(kept);
    }

    public VoxelShape move(double dx, double dy, double dz) {
        return new VoxelShape(boxes.stream().map(box -> box.move(dx, dy, dz)).toList());
    }

    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        double[] b = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (AABB box : boxes) {
            b[0] = Math.min(b[0], box.minX); b[1] = Math.min(b[1], box.minY); b[2] = Math.min(b[2], box.minZ);
            b[3] = Math.max(b[3], box.maxX); b[4] = Math.max(b[4], box.maxY); b[5] = Math.max(b[5], box.maxZ);
        }
        return new AABB(b[0], b[1], b[2], b[3], b[4], b[5]);
    }

    /** Nearest entry of the segment from..to into this shape placed at pos, or null. */
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        Vec3 best = null;
        for (AABB box : boxes) {
            Optional<Vec3> hit = box.move(pos).clip(from, to);
            if (hit.isPresent() && (best == null || hit.get().distanceToSqr(from) < best.distanceToSqr(from))) best = hit.get();
        }
        if (best == null) return null;
        Vec3 local = best.subtract(Vec3.atLowerCornerOf(pos));
        // The face is whichever box plane lies nearest the hit point and inside is always false,
        // unlike Minecraft, which takes the face the segment crosses and flags a start inside the
        // shape.
        Direction face = Direction.UP;
        double closest = Double.MAX_VALUE;
        for (AABB box : boxes) {
            double[][] faces = {{Math.abs(local.y - box.minY), 0}, {Math.abs(local.y - box.maxY), 1}, {Math.abs(local.z - box.minZ), 2},
                    {Math.abs(local.z - box.maxZ), 3}, {Math.abs(local.x - box.minX), 4}, {Math.abs(local.x - box.maxX), 5}};
            for (double[] candidate : faces) {
                if (candidate[0] < closest) {
                    closest = candidate[0];
                    face = Direction.values()[(int) candidate[1]];
                }
            }
        }
        return new BlockHitResult(best, face, pos, false);
    }

    @Override
    public String toString() {
        return "VoxelShape" + boxes;
    }
}
