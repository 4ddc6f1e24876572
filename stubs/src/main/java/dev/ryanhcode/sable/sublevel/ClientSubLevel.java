// Stand-in for Sable's client sub-level: the client's mirror with a render pose and render data.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.sublevel.render.vanilla.VanillaSingleSubLevelRenderData;
import java.util.UUID;
import net.minecraft.client.multiplayer.ClientLevel;

public class ClientSubLevel extends SubLevel {
    private final VanillaSingleSubLevelRenderData renderData = new VanillaSingleSubLevelRenderData(this);

    public ClientSubLevel(ClientLevel level, UUID id, LevelPlot plot, Pose3d pose) {
        super(level, id, plot, pose);
    }

    @Override
    public ClientLevel getLevel() {
        return (ClientLevel) super.getLevel();
    }

    public Pose3dc renderPose(float partialTick) {
        return logicalPose();
    }

    public VanillaSingleSubLevelRenderData getRenderData() {
        return renderData;
    }
}
