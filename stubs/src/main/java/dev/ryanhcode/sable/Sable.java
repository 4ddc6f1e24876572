// Stand-in for Sable's entry point: HELPER finds the sub-level whose plot holds a block.
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class Sable {
    public static final Helper HELPER = new Helper();

    private Sable() {
    }

    public static final class Helper {
        /** The live sub-level of that level whose plot contains pos, or null. */
        public SubLevel getContaining(Level level, BlockPos pos) {
            SubLevelContainer container = SubLevelContainer.getContainer(level);
            if (container == null) return null;
            for (SubLevel sub : container.getAllSubLevels()) {
                if (!sub.isRemoved() && sub.getPlot().contains(pos)) return sub;
            }
            return null;
        }
    }
}
