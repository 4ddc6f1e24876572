// Stand-in for Simulated Coasters' track snap: which carts are held on their track.
package dev.silvergold.simulatedcoasters.track.cart;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import org.joml.Vector3d;

public final class CoasterCartTrackSnap {
    private static final Set<UUID> DISENGAGED = new HashSet<>();

    private CoasterCartTrackSnap() {
    }

    public static boolean isBearingDisengaged(ServerSubLevel cart) {
        return DISENGAGED.contains(cart.getUniqueId());
    }

    /** Releases (false) or snaps (true) the cart, and sets its bearing's SNAP_ENGAGED to match. */
    public static void setEngaged(ServerSubLevel cart, boolean engaged) {
        if (engaged) DISENGAGED.remove(cart.getUniqueId());
        else DISENGAGED.add(cart.getUniqueId());
        Vector3d center = CoasterCartResolve.bearingPlotCenter(cart);
        if (center == null) return;
        BlockPos bearing = BlockPos.containing(center.x, center.y, center.z);
        var state = cart.getLevel().getBlockState(bearing);
        cart.getLevel().setBlock(bearing, state.setValue(CoasterCartBlock.SNAP_ENGAGED, engaged), 3);
    }
}
