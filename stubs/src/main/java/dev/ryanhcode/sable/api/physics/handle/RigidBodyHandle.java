// Stand-in for Sable's rigid body handle: world-frame velocities that impulses change at once.
package dev.ryanhcode.sable.api.physics.handle;

import dev.ryanhcode.sable.api.physics.force.ForceTotal;
import dev.ryanhcode.sable.api.physics.mass.MassData;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import org.joml.Vector3d;

public class RigidBodyHandle {
    private final ServerSubLevel body;
    private final Vector3d linearVelocity = new Vector3d();
    private final Vector3d angularVelocity = new Vector3d();

    public RigidBodyHandle(ServerSubLevel body) {
        this.body = body;
    }

    public boolean isValid() { return !body.isRemoved(); }
    public Vector3d getLinearVelocity(Vector3d dest) { return dest.set(linearVelocity); }
    public Vector3d getAngularVelocity(Vector3d dest) { return dest.set(angularVelocity); }
    public void setLinearVelocity(double x, double y, double z) { linearVelocity.set(x, y, z); }
    public void setAngularVelocity(double x, double y, double z) { angularVelocity.set(x, y, z); }

    /** Turns the gathered local impulses into velocity changes through the body's mass and pose. */
    public void applyForcesAndReset(ForceTotal total) {
        MassData mass = body.getMassTracker();
        if (!mass.isInvalid()) {
            var orientation = body.logicalPose().orientation();
            linearVelocity.add(orientation.transform(total.getLocalForce().mul(mass.getInverseMass(), new Vector3d())));
            angularVelocity.add(orientation.transform(mass.getInverseInertiaTensor().transform(total.getLocalTorque(), new Vector3d())));
        }
        total.reset();
    }
}
