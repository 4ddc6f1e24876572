// Stand-in for Sable's level extension that lets a caller supply the sub-level poses a clip uses.
package dev.ryanhcode.sable.mixinterface.clip_overwrite;

import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.SubLevel;
import java.util.function.Function;

public interface LevelPoseProviderExtension {
    void sable$pushPoseSupplier(Function<SubLevel, Pose3dc> supplier);

    void sable$popPoseSupplier();
}
