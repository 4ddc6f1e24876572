// Stand-in for Simulated Coasters' cart lookup: a sub-level holding a bearing block is a cart.
package dev.silvergold.simulatedcoasters.track.cart;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.silvergold.simulatedcoasters.SimulatedCoastersBlocks;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import org.joml.Vector3d;

public final class CoasterCartResolve {
    private CoasterCartResolve() {
    }

    /** Every bearing block in the sub-level's plot, in scan order. */
    public static Set<BlockPos> bearingCells(SubLevel sub) {
        Set<BlockPos> cells = new LinkedHashSet<>();
        CoasterCartBlock bearing = SimulatedCoastersBlocks.COASTER_CART_BLOCK.get();
        sub.getPlot().forEachBlock(state -> state.is(bearing), (pos, state) -> cells.add(pos));
        return cells;
    }

    /** The centre of the cart's bearing block in plot coordinates, or null when it has none. */
    public static Vector3d bearingPlotCenter(SubLevel sub) {
        if (sub == null) return null;
        for (BlockPos cell : bearingCells(sub)) return new Vector3d(cell.getX() + 0.5, cell.getY() + 0.5, cell.getZ() + 0.5);
        return null;
    }

    public static boolean isCartSubLevel(SubLevel sub) {
        return bearingPlotCenter(sub) != null;
    }

    /** The cart whose bearing block stands at pos, or null. */
    public static SubLevel findCartSubLevelAt(Level level, BlockPos pos) {
        if (!level.getBlockState(pos).is(SimulatedCoastersBlocks.COASTER_CART_BLOCK.get())) return null;
        SubLevel sub = Sable.HELPER.getContaining(level, pos);
        return sub != null && isCartSubLevel(sub) ? sub : null;
    }

    public static ServerSubLevel findCartById(ServerLevel level, UUID id) {
        SubLevel sub = SubLevelContainer.getContainer(level).getSubLevel(id);
        return sub instanceof ServerSubLevel server && !server.isRemoved() && isCartSubLevel(server) ? server : null;
    }
}
