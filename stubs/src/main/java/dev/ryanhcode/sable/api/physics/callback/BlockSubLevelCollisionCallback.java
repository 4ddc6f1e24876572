// Stand-in for Sable's contact callback.
package dev.ryanhcode.sable.api.physics.callback;

import net.minecraft.core.BlockPos;
import org.joml.Vector3d;

public interface BlockSubLevelCollisionCallback {
    CollisionResult sable$onCollision(BlockPos block, BlockPos other, Vector3d point, double impactVelocity);

    enum CollisionResult { NONE }
}
