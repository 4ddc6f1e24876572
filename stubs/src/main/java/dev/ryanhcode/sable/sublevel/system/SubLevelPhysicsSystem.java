// Stand-in for Sable's physics system of one server level: bodies, and the step that drives them.
package dev.ryanhcode.sable.sublevel.system;

import dev.ryanhcode.sable.api.block.BlockSubLevelCollisionShape;
import dev.ryanhcode.sable.api.block.BlockWithSubLevelCollisionCallback;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.neoforge.event.ForgeSablePrePhysicsTickEvent;
import dev.ryanhcode.sable.physics.config.dimension_physics.DimensionPhysicsData;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartResolve;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartTrackSnap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.NeoForge;
import org.joml.Quaterniond;
import org.joml.Vector3d;

public class SubLevelPhysicsSystem {
    private static final Map<ServerLevel, SubLevelPhysicsSystem> SYSTEMS = new WeakHashMap<>();
    private static SubLevelPhysicsSystem stepping;
    private final ServerLevel level;
    private final Map<UUID, RigidBodyHandle> handles = new HashMap<>();

    private SubLevelPhysicsSystem(ServerLevel level) {
        this.level = level;
    }

    public static SubLevelPhysicsSystem get(ServerLevel level) {
        return SYSTEMS.computeIfAbsent(level, SubLevelPhysicsSystem::new);
    }

    /** The system whose step is running, or null between steps. */
    public static SubLevelPhysicsSystem getCurrentlySteppingSystem() {
        return stepping;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public RigidBodyHandle getPhysicsHandle(ServerSubLevel sub) {
        return sub.isRemoved() ? null : handles.computeIfAbsent(sub.getUniqueId(), ignored -> new RigidBodyHandle(sub));
    }

    /**
     * One step: the pre-physics event; a cart snapped to its track is held still; every other body
     * reports its contacts, rests (no downward speed) when any of its blocks touches a block under
     * it or else falls by gravity; then poses move by the velocities.
     */
    public void step(double dt) {
        stepping = this;
        try {
            NeoForge.EVENT_BUS.post(new ForgeSablePrePhysicsTickEvent(this, dt));
            List<ServerSubLevel> subs = List.copyOf(SubLevelContainer.getContainer(level).getAllSubLevels());
            for (ServerSubLevel sub : subs) {
                RigidBodyHandle handle = getPhysicsHandle(sub);
                if (handle == null) continue;
                if (CoasterCartResolve.isCartSubLevel(sub) && !CoasterCartTrackSnap.isBearingDisengaged(sub)) {
                    handle.setLinearVelocity(0, 0, 0);
                    handle.setAngularVelocity(0, 0, 0);
                    continue;
                }
                Vector3d velocity = handle.getLinearVelocity(new Vector3d());
                if (contacts(sub, subs, -velocity.y)) velocity.y = Math.max(0, velocity.y);
                else velocity.fma(dt, DimensionPhysicsData.getGravity(level, sub.logicalPose().position()));
                handle.setLinearVelocity(velocity.x, velocity.y, velocity.z);
                Vector3d spin = handle.getAngularVelocity(new Vector3d());
                sub.logicalPose().position().fma(dt, velocity);
                if (spin.lengthSquared() > 0) {
                    Quaterniond turn = new Quaterniond().rotateAxis(spin.length() * dt, new Vector3d(spin).normalize());
                    turn.mul(sub.logicalPose().orientation(), sub.logicalPose().orientation());
                }
            }
        } finally {
            stepping = null;
        }
    }

    /**
     * Finds, for the bottom centre of each collision box of the body's blocks, the world block or
     * another sub-level's block just under it; reports it to the block's collision callback with
     * the point in plot coordinates. True when any block touches something.
     */
    private boolean contacts(ServerSubLevel sub, List<ServerSubLevel> subs, double impact) {
        boolean[] touching = {false};
        sub.getPlot().forEachBlock(state -> !state.isAir(), (pos, state) -> {
            for (AABB box : shape(state).toAabbs()) {
                Vector3d point = new Vector3d(pos.getX() + (box.minX + box.maxX) / 2, pos.getY() + box.minY, pos.getZ() + (box.minZ + box.maxZ) / 2);
                Vector3d below = sub.logicalPose().transformPosition(point, new Vector3d()).sub(0, 1.0e-3, 0);
                BlockPos other = solid(below);
                for (ServerSubLevel body : subs) {
                    if (other == null && body != sub && !body.isRemoved()) {
                        BlockPos local = solid(body.logicalPose().transformPositionInverse(below, new Vector3d()));
                        if (local != null && body.getPlot().contains(local)) other = local;
                    }
                }
                if (other == null) continue;
                touching[0] = true;
                if (state.getBlock() instanceof BlockWithSubLevelCollisionCallback callback) {
                    callback.sable$getCallback().sable$onCollision(pos, other, point, impact);
                }
            }
        });
        return touching[0];
    }

    /** The block whose collision shape holds the point, or null. */
    private BlockPos solid(Vector3d point) {
        BlockPos pos = BlockPos.containing(point.x, point.y, point.z);
        for (AABB box : shape(level.getBlockState(pos)).toAabbs()) {
            if (box.move(pos).contains(new Vec3(point.x, point.y, point.z))) return pos;
        }
        return null;
    }

    private VoxelShape shape(BlockState state) {
        return state.getBlock() instanceof BlockSubLevelCollisionShape block ? block.getSubLevelCollisionShape(level, state)
                : state.getCollisionShape(level, BlockPos.ZERO);
    }
}
