/*
 * Keeps what each active ski collider last touched during Sable physics steps, for later one-time
 * reads. The collision callback finds the ski's state and its cart sub-level, then records two
 * things. One is a soul flag that is ORed across contacts until read. The other is the latest
 * surface contact (block, point, supporting body id), which each new contact overwrites. consume
 * and consumeSurface remove what they return, so each value is read once; clear drops one cart's
 * or a whole dimension's entries.
 */
package solnerio.coaster.skins.ski;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.physics.callback.BlockSubLevelCollisionCallback;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3d;

/** Contacts reported by the ski collider, keyed by dimension, cart, and ski side. */
public final class SkiContacts implements BlockSubLevelCollisionCallback {
    public static final SkiContacts INSTANCE = new SkiContacts();

    private record Key(ResourceKey<Level> dimension, UUID cart, boolean right) {
    }

    private static final ConcurrentHashMap<Key, Boolean> CONTACTS = new ConcurrentHashMap<>();

    /** Latest surface contact for one ski. */
    record SurfaceContact(BlockPos block, Vector3d plotPoint, UUID bodyId) {
    }

    private static final ConcurrentHashMap<Key, SurfaceContact> SURFACES = new ConcurrentHashMap<>();

    private SkiContacts() {
    }

    @Override
    public BlockSubLevelCollisionCallback.CollisionResult sable$onCollision(BlockPos ski, BlockPos other,
                                                                         Vector3d point, double impactVelocity) {
        // The level comes from the currently stepping physics system, so this callback relies on
        // running inside a physics step.
        ServerLevel level = SubLevelPhysicsSystem.getCurrentlySteppingSystem().getLevel();
        BlockState state = level.getBlockState(ski);
        SubLevel cart = Sable.HELPER.getContaining(level, ski);
        // Collisions are ignored when the block is outside any sub-level, is no longer a ski
        // collider, or is inactive.
        if (cart == null || !(state.getBlock() instanceof SkiColliderBlock)
                || !state.getValue(SkiColliderBlock.ACTIVE)) {
            return BlockSubLevelCollisionCallback.CollisionResult.NONE;
        }
        // A null other block is treated as air, so it counts as a non-soul contact.
        BlockState surface = other == null ? Blocks.AIR.defaultBlockState() : level.getBlockState(other);
        boolean soul = surface.is(Blocks.SOUL_SAND) || surface.is(Blocks.SOUL_SOIL);
        boolean right = state.getValue(SkiColliderBlock.RIGHT);
        remember(level.dimension(), cart.getUniqueId(), right, soul);
        SubLevel supportingBody = other == null ? null
                : Sable.HELPER.getContaining(level, other);
        // With no other block, both the stored block and the body id are null; a body id is only
        // present when the touched block sits inside another sub-level.
        rememberSurface(level.dimension(), cart.getUniqueId(), right, other, point,
                supportingBody == null ? null : supportingBody.getUniqueId());
        return BlockSubLevelCollisionCallback.CollisionResult.NONE;
    }

    static void remember(ResourceKey<Level> dimension, UUID cart, boolean right, boolean soul) {
        // Once any soul contact is seen, the flag stays true until consumed; for example, false
        // then true then false gives true.
        CONTACTS.merge(new Key(dimension, cart, right), soul, (previous, current) -> previous || current);
    }

    public static void clear(ResourceKey<Level> dimension, UUID cart) {
        // Removes both the left and right entries of the cart.
        CONTACTS.keySet().removeIf(key -> key.dimension().equals(dimension)
                && key.cart().equals(cart));
        SURFACES.keySet().removeIf(key -> key.dimension().equals(dimension)
                && key.cart().equals(cart));
    }

    public static Boolean consume(ResourceKey<Level> dimension, UUID cart, boolean right) {
        // Returns null when nothing was recorded since the last consume, which keeps "no contact"
        // distinct from "non-soul contact" (false).
        return CONTACTS.remove(new Key(dimension, cart, right));
    }

    static void rememberSurface(ResourceKey<Level> dimension, UUID cart, boolean right,
                                BlockPos block, Vector3d plotPoint, UUID bodyId) {
        // Stores an immutable copy of the position and a fresh vector, so the caller's mutable
        // objects can't change the stored contact later.
        SURFACES.put(new Key(dimension, cart, right), new SurfaceContact(
                block == null ? null : block.immutable(), new Vector3d(plotPoint), bodyId));
    }

    static SurfaceContact consumeSurface(ResourceKey<Level> dimension, UUID cart, boolean right) {
        return SURFACES.remove(new Key(dimension, cart, right));
    }

    public static void clear(ResourceKey<Level> dimension) {
        CONTACTS.keySet().removeIf(key -> key.dimension().equals(dimension));
        SURFACES.keySet().removeIf(key -> key.dimension().equals(dimension));
    }
}
