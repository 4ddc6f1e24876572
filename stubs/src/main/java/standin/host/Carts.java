// Stand-in host: places coaster carts (a sub-level holding one bearing block, engaged on its track).
package standin.host;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.silvergold.simulatedcoasters.SimulatedCoastersBlocks;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import org.joml.Quaterniondc;

public final class Carts {
    private Carts() {
    }

    /** A cart whose bearing block's centre shows at (x, y, z) in the world, turned by orientation. */
    public static ServerSubLevel spawn(ServerLevel level, double x, double y, double z, Quaterniondc orientation) {
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        LevelPlot plot = container.allocatePlot();
        Pose3d pose = new Pose3d();
        pose.rotationPoint().set(plot.getCenterBlock().getX() + 0.5, plot.getCenterBlock().getY() + 0.5, plot.getCenterBlock().getZ() + 0.5);
        pose.position().set(x, y, z);
        pose.orientation().set(orientation);
        ServerSubLevel cart = new ServerSubLevel(level, UUID.randomUUID(), plot, pose);
        level.setBlock(plot.getCenterBlock(), SimulatedCoastersBlocks.COASTER_CART_BLOCK.get().defaultBlockState(), 3);
        container.add(cart);
        return cart;
    }
}
