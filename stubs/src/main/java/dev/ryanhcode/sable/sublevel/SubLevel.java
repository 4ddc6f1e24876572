// Stand-in for Sable's sub-level: blocks in a plot of its level, shown in the world under a pose.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import java.util.UUID;
import net.minecraft.world.level.Level;

public abstract class SubLevel {
    private final UUID id;
    private final Level level;
    private final LevelPlot plot;
    private final Pose3d logicalPose;
    private boolean removed;

    protected SubLevel(Level level, UUID id, LevelPlot plot, Pose3d pose) {
        this.level = level;
        this.id = id;
        this.plot = plot;
        this.logicalPose = pose;
    }

    public UUID getUniqueId() { return id; }
    public Level getLevel() { return level; }
    public LevelPlot getPlot() { return plot; }
    public Pose3d logicalPose() { return logicalPose; }
    public boolean isRemoved() { return removed; }
    public void markRemoved() { removed = true; }
}
