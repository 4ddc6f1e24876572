// Stand-in for Sable's server container: hands out plots and gives notice of each added sub-level.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.neoforge.event.ForgeSableSubLevelAddedEvent;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.common.NeoForge;

public class ServerSubLevelContainer extends SubLevelContainer {
    private final ServerLevel level;
    private final List<ServerSubLevel> subLevels = new ArrayList<>();
    private int plots;

    ServerSubLevelContainer(ServerLevel level) {
        this.level = level;
    }

    @Override
    public List<ServerSubLevel> getAllSubLevels() {
        return subLevels;
    }

    /** A fresh plot far from the world's own blocks, centred at y 64. */
    public LevelPlot allocatePlot() {
        plots++;
        return new LevelPlot(level, new BlockPos(plots * 4096 + 8, 64, 8));
    }

    public void add(ServerSubLevel sub) {
        subLevels.add(sub);
        NeoForge.EVENT_BUS.post(new ForgeSableSubLevelAddedEvent(sub));
    }

    public void remove(ServerSubLevel sub) {
        sub.markRemoved();
        subLevels.remove(sub);
    }
}
