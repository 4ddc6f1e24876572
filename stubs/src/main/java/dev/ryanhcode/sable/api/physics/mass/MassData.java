// Stand-in for Sable's mass data: mass, centre of mass and inertia of a sub-level's plot blocks.
package dev.ryanhcode.sable.api.physics.mass;

import dev.ryanhcode.sable.physics.config.block_properties.PhysicsBlockPropertyHelper;
import dev.ryanhcode.sable.sublevel.SubLevel;
import org.joml.Matrix3d;
import org.joml.Matrix3dc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public class MassData {
    private final double mass;
    private final Vector3d centerOfMass;
    private final Matrix3d inverseInertia;

    public MassData(double mass, Vector3d centerOfMass, Matrix3d inertia) {
        this.mass = mass;
        this.centerOfMass = centerOfMass;
        this.inverseInertia = mass > 0 ? new Matrix3d(inertia).invert() : new Matrix3d().zero();
    }

    /** Each non-air block is a unit cube of its helper mass centred in its cell (plot coordinates). */
    public static MassData of(SubLevel sub) {
        java.util.List<double[]> points = new java.util.ArrayList<>();
        sub.getPlot().forEachBlock(state -> !state.isAir(), (pos, state) -> {
            double mass = PhysicsBlockPropertyHelper.getMass(sub.getLevel(), pos, state);
            if (mass > 0) points.add(new double[] {pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, mass});
        });
        double total = 0;
        Vector3d weighted = new Vector3d();
        for (double[] p : points) {
            total += p[3];
            weighted.add(p[0] * p[3], p[1] * p[3], p[2] * p[3]);
        }
        Vector3d center = total > 0 ? weighted.div(total) : new Vector3d();
        Matrix3d inertia = new Matrix3d().zero();
        for (double[] p : points) {
            double rx = p[0] - center.x, ry = p[1] - center.y, rz = p[2] - center.z, m = p[3];
            double cube = m / 6.0;
            inertia.m00 += m * (ry * ry + rz * rz) + cube;
            inertia.m11 += m * (rx * rx + rz * rz) + cube;
            inertia.m22 += m * (rx * rx + ry * ry) + cube;
            inertia.m01 -= m * rx * ry; inertia.m10 -= m * rx * ry;
            inertia.m02 -= m * rx * rz; inertia.m20 -= m * rx * rz;
            inertia.m12 -= m * ry * rz; inertia.m21 -= m * ry * rz;
        }
        return new MassData(total, center, inertia);
    }

    public boolean isInvalid() { return !(mass > 0) || !Double.isFinite(mass); }
    public double getMass() { return mass; }
    public double getInverseMass() { return mass > 0 ? 1.0 / mass : 0.0; }
    public Vector3dc getCenterOfMass() { return centerOfMass; }
    public Matrix3dc getInverseInertiaTensor() { return inverseInertia; }

    /** Inverse effective mass at a point along a direction: 1/m + (r x n) . I^-1 (r x n), in body coordinates. */
    public double getInverseNormalMass(Vector3dc point, Vector3dc normal) {
        Vector3d arm = point.sub(centerOfMass, new Vector3d()).cross(normal);
        return getInverseMass() + arm.dot(inverseInertia.transform(arm, new Vector3d()));
    }
}
