// Stand-in for Sable's server sub-level: user data tag and mass data from its plot's blocks.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.api.physics.mass.MassData;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;

public class ServerSubLevel extends SubLevel {
    private CompoundTag userData;

    public ServerSubLevel(ServerLevel level, UUID id, LevelPlot plot, Pose3d pose) {
        super(level, id, plot, pose);
    }

    @Override
    public ServerLevel getLevel() {
        return (ServerLevel) super.getLevel();
    }

    public CompoundTag getUserDataTag() {
        return userData;
    }

    public void setUserDataTag(CompoundTag tag) {
        userData = tag;
    }

    public MassData getMassTracker() {
        return MassData.of(this);
    }
}
