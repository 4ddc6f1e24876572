// Stand-in for Sable's read-only pose: plot coordinates to world coordinates.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public interface Pose3dc {
    Vector3dc position();

    Quaterniondc orientation();

    Vector3dc rotationPoint();

    /** world = orientation * (plot - rotationPoint) + position */
    default Vector3d transformPosition(Vector3dc plot, Vector3d dest) {
        return orientation().transform(dest.set(plot).sub(rotationPoint())).add(position());
    }

    default Vector3d transformPositionInverse(Vector3dc world, Vector3d dest) {
        return orientation().transformInverse(dest.set(world).sub(position())).add(rotationPoint());
    }

    default Vec3 transformPosition(Vec3 plot) {
        Vector3d result = transformPosition(new Vector3d(plot.x, plot.y, plot.z), new Vector3d());
        return new Vec3(result.x, result.y, result.z);
    }

    default Vec3 transformPositionInverse(Vec3 world) {
        Vector3d result = transformPositionInverse(new Vector3d(world.x, world.y, world.z), new Vector3d());
        return new Vec3(result.x, result.y, result.z);
    }
}
