// Stand-in for Sable's mutable pose.
package dev.ryanhcode.sable.companion.math;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public class Pose3d implements Pose3dc {
    private final Vector3d position = new Vector3d();
    private final Quaterniond orientation = new Quaterniond();
    private final Vector3d rotationPoint = new Vector3d();

    public Pose3d() {
    }

    public Pose3d(Pose3dc other) {
        set(other);
    }

    public Vector3d position() { return position; }
    public Quaterniond orientation() { return orientation; }
    public Vector3d rotationPoint() { return rotationPoint; }

    public Pose3d set(Pose3dc other) {
        position.set(other.position());
        orientation.set(other.orientation());
        rotationPoint.set(other.rotationPoint());
        return this;
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "pos (%.3f, %.3f, %.3f) rot (%.3f, %.3f, %.3f, %.3f)",
                position.x, position.y, position.z, orientation.x, orientation.y, orientation.z, orientation.w);
    }
}
