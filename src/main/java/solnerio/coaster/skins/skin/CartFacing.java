/*
 * Decides whether a cart skin should be drawn reversed by comparing the cart's forward axis with a
 * look or travel direction on the horizontal plane, and mirrors model points when it is. inherit
 * carries one cart's effective facing over to another cart and stores the result through
 * CartSkinData.
 */
package solnerio.coaster.skins.skin;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

public final class CartFacing {

    private CartFacing() {
    }

    /**
     * Example: front (1,0) with look (-1,0) gives 1*-1 < 0, so true; front (0,-1) with a zero look
     * falls to frontZ > 0, so false; a zero-length front is always false.
     */
    public static boolean choose(double frontX, double frontZ, double lookX, double lookZ) {
        double frontLength = Math.hypot(frontX, frontZ);
        if (frontLength < 1.0E-8) {
            return false;
        }

        frontX /= frontLength;
        frontZ /= frontLength;
        double lookLength = Math.hypot(lookX, lookZ);
        if (lookLength > 1.0E-8) {
            lookX /= lookLength;
            lookZ /= lookLength;
        }

        // Any noticeable X in the front decides on X alone; Z is used only when the front lies
        // along the Z axis.
        if (Math.abs(frontX) > 1.0E-6) {
            return Math.abs(lookX) > 1.0E-6 ? frontX * lookX < 0.0 : frontX > 0.0;
        }
        return Math.abs(lookZ) > 1.0E-6 ? frontZ * lookZ < 0.0 : frontZ > 0.0;
    }

    public static boolean choose(ServerSubLevel cart, Vec3 look) {
        // Local -Z is taken as the cart's front.
        var front = cart.logicalPose().orientation().transform(new Vector3d(0.0, 0.0, -1.0));
        return choose(front.x, front.z, look.x, look.z);
    }

    /**
     * Mirrors a point through the block centre on X and Z, e.g. (0.2, y, 0.9) becomes (0.8, y,
     * 0.1).
     */
    public static Vec3 turn(Vec3 point, boolean reversed) {
        return reversed ? new Vec3(1.0 - point.x, point.y, 1.0 - point.z) : point;
    }

    public static void inherit(ServerSubLevel source, ServerSubLevel target) {
        // A reversed source faces local +Z, so the vector is the direction its skin actually
        // faces, and the target is reversed if that opposes the target's own front.
        var front = source.logicalPose().orientation()
                .transform(new Vector3d(0.0, 0.0, CartSkinData.reversed(source) ? 1.0 : -1.0));
        CartSkinData.setReversed(target, choose(target, new Vec3(front.x, front.y, front.z)));
    }
}
