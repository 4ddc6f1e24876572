/*
 * Gives the layout of Classic rider seats in bearing-block units: one centred seat, or two side by
 * side when dual. Each seat has a horizontal click panel at y = 1 and a seat anchor point.
 */
package solnerio.coaster.skins.seat;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ClassicRiderSeats {
    private ClassicRiderSeats() {
    }

    public static int count(final boolean dual) {
        return dual ? 2 : 1;
    }

    public static AABB panel(final boolean dual, final int index) {
        // Called only for its index check, so a bad index throws before any box is built.
        anchor(dual, index);
        return dual
                ? new AABB((index == 0 ? -6.0 : 8.0) / 16.0, 1.0, .125, (index == 0 ? 8.0 : 22.0) / 16.0, 1.0, 1.0)
                : new AABB(0.0, 1.0, 0.0, 1.0, 1.0, 1.0);
    }

    public static double intersect(final boolean dual, final int index, final Vec3 from, final Vec3 to) {
        final AABB panel = panel(dual, index);
        final double dy = to.y - from.y;
        if (Math.abs(dy) < 1.0e-9) return Double.NaN;
        // The segment from `from` to `to` crosses the panel plane at fraction t. For example, from
        // y = 2 to y = 0 gives t = 0.5, and that crossing counts only if its x and z fall inside
        // the panel.
        final double t = (panel.minY - from.y) / dy;
        if (t < 0.0 || t > 1.0) return Double.NaN;
        final double x = from.x + (to.x - from.x) * t;
        final double z = from.z + (to.z - from.z) * t;
        return x >= panel.minX && x <= panel.maxX && z >= panel.minZ && z <= panel.maxZ ? t : Double.NaN;
    }

    public static Vec3 anchor(final boolean dual, final int index) {
        if (index < 0 || index >= count(dual)) throw new IllegalArgumentException("Invalid Classic seat index");
        return dual ? new Vec3((index == 0 ? 1.0 : 15.0) / 16.0, .5, .5625) : new Vec3(.5, .5, .5);
    }
}
