// Stand-in for Sable's ForceTotal: impulses gathered in the body's own frame.
package dev.ryanhcode.sable.api.physics.force;

import dev.ryanhcode.sable.api.physics.mass.MassData;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public class ForceTotal {
    private final Vector3d localForce = new Vector3d();
    private final Vector3d localTorque = new Vector3d();

    public void applyImpulseAtPoint(MassData mass, Vector3dc point, Vector3dc impulse) {
        localForce.add(impulse);
        localTorque.add(point.sub(mass.getCenterOfMass(), new Vector3d()).cross(impulse));
    }

    public void applyLinearImpulse(Vector3dc impulse) {
        localForce.add(impulse);
    }

    public void applyAngularImpulse(Vector3dc impulse) {
        localTorque.add(impulse);
    }

    public Vector3d getLocalForce() { return localForce; }
    public Vector3d getLocalTorque() { return localTorque; }

    public void reset() {
        localForce.zero();
        localTorque.zero();
    }
}
