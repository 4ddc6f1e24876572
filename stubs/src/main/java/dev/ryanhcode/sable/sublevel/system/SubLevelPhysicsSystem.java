// Stand-in for Sable's physics system of one server level: bodies, and the step that drives them.
package dev.ryanhcode.sable.sublevel.system;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.neoforge.event.ForgeSablePrePhysicsTickEvent;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import net.minecraft.server.level.ServerLevel;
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

    /** One step: the pre-physics event, then each body's pose moved by its velocities. */
    public void step(double dt) {
        stepping = this;
        try {
            NeoForge.EVENT_BUS.post(new ForgeSablePrePhysicsTickEvent(this, dt));
            for (ServerSubLevel sub : List.copyOf(SubLevelContainer.getContainer(level).getAllSubLevels())) {
                RigidBodyHandle handle = getPhysicsHandle(sub);
                if (handle == null) continue;
                Vector3d velocity = handle.getLinearVelocity(new Vector3d());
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
}
