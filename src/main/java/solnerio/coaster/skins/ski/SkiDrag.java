/*
 * Applies friction-like impulses that pull a skiing cart's motion toward that of the surface under
 * a ski. apply takes one consumed surface contact and validates it. It resolves the cart and, if
 * the contact lies on another non-cart physics body, that body too. It then damps the relative
 * velocity at the cart's centre of mass along the cart's local X and Z axes, and the relative spin
 * about its local Y axis. Each impulse on the cart is matched by an opposite one on the supporting
 * body, if any.
 */
package solnerio.coaster.skins.ski;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.physics.force.ForceTotal;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.physics.mass.MassData;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartResolve;

import net.minecraft.core.BlockPos;

import org.joml.Vector3d;

/** Damps a skiing cart's motion and yaw relative to the surface it touches. */
public final class SkiDrag {
    /**
     * Rates are in inverse units of dt; sideways grip is five times the forward grip, so a cart
     * slides far more easily along Z than along X.
     */
    public static final double FORWARD_RATE = 0.2;
    public static final double SIDE_RATE = 1.0;
    public static final double YAW_RATE = 3.0;

    private SkiDrag() {
    }

    /**
     * Any non-finite or non-positive mass, rate or dt gives zero. Worked example: rate 1, dt 0.05
     * gives a decayed factor of about 0.0488. With speed 4 and inverse mass 0.01, the impulse is
     * about -9.75. That changes the velocity by about -0.0975, roughly 2.4 percent of the speed.
     */
    public static double impulse(double speed, double inverseMass, double rate, double dt) {
        if (!Double.isFinite(speed) || !Double.isFinite(inverseMass) || inverseMass <= 0.0
                || !Double.isFinite(rate) || rate <= 0.0 || !Double.isFinite(dt) || dt <= 0.0) {
            return 0.0;
        }
        double decayed = -Math.expm1(-rate * dt); // stable 1 - exp(-rate * dt)
        // The 0.5 factor means each call removes half of the exponential decay fraction of the
        // relative speed.
        return -speed * decayed * 0.5 / inverseMass;
    }

    private record Body(RigidBodyHandle handle, MassData mass, Pose3dc pose) {
    }

    /**
     * Returns null for a removed sub-level, a missing or invalid handle, or mass data that is
     * invalid, non-finite or has non-positive inverse mass; callers then skip damping.
     */
    private static Body body(SubLevelPhysicsSystem physics, ServerSubLevel sub) {
        RigidBodyHandle handle = physics.getPhysicsHandle(sub);
        MassData mass = sub.getMassTracker();
        if (sub.isRemoved() || handle == null || !handle.isValid() || mass.isInvalid()
                || !Double.isFinite(mass.getMass()) || !Double.isFinite(mass.getInverseMass())
                || mass.getInverseMass() <= 0.0 || !mass.getCenterOfMass().isFinite()
                || !mass.getInverseInertiaTensor().isFinite()) {
            return null;
        }
        return new Body(handle, mass, sub.logicalPose());
    }

    static void apply(SubLevelPhysicsSystem physics, ServerSubLevel cart, BlockPos ski,
                      boolean soul, SkiContacts.SurfaceContact contact,
                      double dt) {
        // A null contact or a contact point outside the box around the ski block means no damping
        // this call.
        if (contact == null || !validContact(contact.plotPoint(), ski)) return;
        Body own = body(physics, cart);
        if (own == null) return;
        Body other = null;
        if (contact.bodyId() != null) {
            // The recorded body must still contain the contact block.
            if (contact.block() == null) return;
            SubLevel supportingBody = Sable.HELPER.getContaining(cart.getLevel(), contact.block());
            if (!(supportingBody instanceof ServerSubLevel supportingServerBody)
                    || supportingServerBody == cart
                    || !contact.bodyId().equals(supportingServerBody.getUniqueId())
                    || supportingServerBody.isRemoved()) return;
            // No grip against other carts.
            if (CoasterCartResolve.isCartSubLevel(supportingServerBody)) return;
            other = body(physics, supportingServerBody);
            if (other == null) return;
        } else if (contact.block() != null
                && Sable.HELPER.getContaining(cart.getLevel(), contact.block()) != null) {
            return;
        }
        // The damping point is the cart's centre of mass in its own frame; mapping it through
        // world space gives the same point in the supporting body's frame.
        Vector3d point = new Vector3d(own.mass.getCenterOfMass());
        Vector3d worldPoint = own.pose.transformPosition(point, new Vector3d());
        if (!worldPoint.isFinite()) return;
        Vector3d otherPoint = other == null ? null
                : other.pose.transformPositionInverse(worldPoint, new Vector3d());
        if (otherPoint != null && !otherPoint.isFinite()) return;
        // A soul contact doubles all three rates.
        double rateScale = soul ? 2.0 : 1.0;
        dampAxis(own, other, point, otherPoint, new Vector3d(1.0, 0.0, 0.0), SIDE_RATE * rateScale, dt);
        dampAxis(own, other, point, otherPoint, new Vector3d(0.0, 0.0, 1.0), FORWARD_RATE * rateScale, dt);
        dampYaw(own, other, YAW_RATE * rateScale, dt);
    }

    /** Rejects contact points too far from the bearing. */
    static boolean validContact(Vector3d point, BlockPos ski) {
        // Accepts points within 3 blocks horizontally and 2 vertically of the block centre; for a
        // ski at x = 10, x from 7.5 to 13.5 passes.
        return point.isFinite()
                && Math.abs(point.x - ski.getX() - 0.5) <= 3.0
                && Math.abs(point.y - ski.getY() - 0.5) <= 2.0
                && Math.abs(point.z - ski.getZ() - 0.5) <= 3.0;
    }

    private static Vector3d velocity(Body body, Vector3d point) {
        // The point's offset from the centre of mass is rotated into world space, and point
        // velocity is angular velocity cross that offset plus linear velocity. At the centre of
        // mass itself, only linear velocity remains.
        Vector3d lever = body.pose.orientation().transform(point.sub(body.mass.getCenterOfMass(), new Vector3d()));
        return body.handle.getAngularVelocity(new Vector3d()).cross(lever).add(body.handle.getLinearVelocity(new Vector3d()));
    }

    static ForceTotal linearGrip(MassData mass, Vector3d axis, double otherInverseMass, double speed, double rate,
                                 double dt) {
        ForceTotal total = new ForceTotal();
        if (!Double.isFinite(otherInverseMass) || otherInverseMass < 0.0) return total;
        // Inverse masses add, so a heavier supporting body takes a larger share of the grip; world
        // terrain contributes zero and the full damping acts on the cart.
        double magnitude = impulse(speed, mass.getInverseMass() + otherInverseMass, rate, dt);
        if (Double.isFinite(magnitude)) total.applyLinearImpulse(axis.mul(magnitude, new Vector3d()));
        return total;
    }

    static ForceTotal angularGrip(MassData mass, Vector3d axis, double otherInverseInertia, double speed, double rate,
                                  double dt) {
        ForceTotal total = new ForceTotal();
        // Effective inverse inertia about the axis, axis · I⁻¹ · axis; if it is zero or
        // non-finite, no spin can be damped.
        double inverse = axis.dot(mass.getInverseInertiaTensor().transform(axis, new Vector3d()));
        if (!Double.isFinite(inverse) || inverse <= 0.0 || !Double.isFinite(otherInverseInertia)
                || otherInverseInertia < 0.0) {
            return total;
        }
        double magnitude = impulse(speed, inverse + otherInverseInertia, rate, dt);
        if (Double.isFinite(magnitude)) total.applyAngularImpulse(axis.mul(magnitude, new Vector3d()));
        return total;
    }

    private static void dampAxis(Body own, Body other, Vector3d point, Vector3d otherPoint,
                                 Vector3d bodyAxis, double rate, double dt) {
        // The world axis measures relative velocity, while the impulse is built on the body-frame
        // axis, matching the local force read back from the total.
        Vector3d axis = own.pose.orientation().transform(bodyAxis, new Vector3d());
        Vector3d relative = velocity(own, point);
        if (other != null) relative.sub(velocity(other, otherPoint));
        if (!relative.isFinite() || !axis.isFinite()) return;
        double otherInverseMass = 0.0;
        Vector3d otherAxis = other == null ? null : other.pose.orientation().transformInverse(axis, new Vector3d());
        if (other != null) {
            // Inverse mass of the supporting body at the contact point along the same axis,
            // expressed in its own frame.
            otherInverseMass = other.mass.getInverseNormalMass(otherPoint, otherAxis);
            if (!Double.isFinite(otherInverseMass) || otherInverseMass <= 0.0) return;
        }
        ForceTotal total = linearGrip(own.mass, bodyAxis, otherInverseMass, relative.dot(axis), rate, dt);
        // The projected impulse magnitude is reused for the reaction; magnitudes below 1e-12 are
        // skipped as negligible.
        double projectedLinear = total.getLocalForce().dot(bodyAxis);
        if (!Double.isFinite(projectedLinear) || Math.abs(projectedLinear) < 1.0e-12) return;
        if (!total.getLocalForce().isFinite() || !total.getLocalTorque().isFinite()) return;
        ForceTotal reaction = new ForceTotal();
        if (other != null) {
            // Applying the reaction at the point, rather than at the centre, also gives the
            // supporting body the matching torque.
            reaction.applyImpulseAtPoint(other.mass, otherPoint,
                    otherAxis.mul(-projectedLinear, new Vector3d()));
            if (!reaction.getLocalForce().isFinite() || !reaction.getLocalTorque().isFinite()) return;
        }
        // Both impulses are applied only after every finiteness check has passed, so either both
        // bodies are pushed or neither is.
        own.handle.applyForcesAndReset(total);
        if (other != null) other.handle.applyForcesAndReset(reaction);
    }

    private static void dampYaw(Body own, Body other, double rate, double dt) {
        Vector3d bodyAxis = new Vector3d(0.0, 1.0, 0.0);
        Vector3d axis = own.pose.orientation().transform(bodyAxis, new Vector3d());
        // Damps only relative spin about the cart's up axis, leaving pitch and roll untouched.
        Vector3d relative = own.handle.getAngularVelocity(new Vector3d());
        if (other != null) relative.sub(other.handle.getAngularVelocity(new Vector3d()));
        if (!relative.isFinite() || !axis.isFinite()) return;
        Vector3d otherAxis = other == null ? null : other.pose.orientation().transformInverse(axis, new Vector3d());
        double otherInverseInertia = other == null ? 0.0
                : otherAxis.dot(other.mass.getInverseInertiaTensor().transform(otherAxis, new Vector3d()));
        if (other != null && (!Double.isFinite(otherInverseInertia) || otherInverseInertia <= 0.0)) return;
        ForceTotal total = angularGrip(own.mass, bodyAxis, otherInverseInertia, relative.dot(axis), rate, dt);
        double projectedTorque = total.getLocalTorque().dot(bodyAxis);
        if (!Double.isFinite(projectedTorque) || Math.abs(projectedTorque) < 1.0e-12) return;
        ForceTotal reaction = new ForceTotal();
        // The reaction is a pure angular impulse of opposite sign about the same axis, expressed
        // in the supporting body's frame.
        if (other != null) reaction.applyAngularImpulse(otherAxis.mul(-projectedTorque, new Vector3d()));
        if (!total.getLocalTorque().isFinite() || !reaction.getLocalTorque().isFinite()) return;
        own.handle.applyForcesAndReset(total);
        if (other != null) other.handle.applyForcesAndReset(reaction);
    }
}
