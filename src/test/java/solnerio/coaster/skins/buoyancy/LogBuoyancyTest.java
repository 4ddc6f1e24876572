/*
 * Tests the log skin's flotation in two ways. Carts are placed in a block of water, ticked, and
 * their vertical velocity is read from the physics handle; the pure LogBuoyancyMath helpers are
 * then checked on fixed numbers. A log cart gets lift only when it is detached, in water, and its
 * whole train is detached and loaded. In every other case its velocity after one tick equals one
 * plain gravity step.
 */
package solnerio.coaster.skins.buoyancy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartTrackSnap;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartTrainLinkConstraint;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;
import solnerio.coaster.skins.skin.CartSkinData;
import solnerio.coaster.skins.skin.SkinCatalog;
import standin.host.Host;

class LogBuoyancyTest {
    /**
     * The velocity one tick of free fall gives, -9.81 times the host's tick length. For example, a
     * 0.05 s tick would give -0.4905. Any cart that gets no lift must match this within 1e-9.
     */
    private static final double FALL = -9.81 * Host.TICK_SECONDS;

    /** A log cart at x, its bearing at y 61.5, detached or not. */
    private static ServerSubLevel log(Host host, double x, boolean detached) {
        ServerSubLevel cart = host.cart(x, 61.5, 0.5, 0);
        CartSkinData.set(cart, SkinCatalog.LOG);
        // Engagement is the inverse of detached, so log(..., false) gives a cart held on the
        // track.
        CoasterCartTrackSnap.setEngaged(cart, !detached);
        return cart;
    }

    private static void water(Host host) {
        // The water spans x -2..2, y 58..66 and z -2..3. It covers the carts at x -1.5, 0.5 and
        // 1.5, but not the dry one at x 20.5.
        for (int x = -2; x <= 2; x++) for (int y = 58; y <= 66; y++) for (int z = -2; z <= 3; z++)
            host.serverLevel.setBlock(new BlockPos(x, y, z), Blocks.WATER.defaultBlockState(), 3);
    }

    private static double vy(Host host, ServerSubLevel cart) {
        // Reads the velocity from the physics system rather than the pose, so a single tick
        // already shows whether lift acted.
        return SubLevelPhysicsSystem.get(host.serverLevel).getPhysicsHandle(cart).getLinearVelocity(new Vector3d()).y;
    }

    /** J13: a detached log cart in water rises; an attached or non-log cart gets nothing. */
    @Test
    void aDetachedLogCartInWaterRises() {
        Host host = Host.boot();
        water(host);
        ServerSubLevel free = log(host, 0.5, true), held = log(host, -1.5, false), plain = host.cart(1.5, 61.5, 0.5, 0);
        CoasterCartTrackSnap.setEngaged(plain, false);
        host.tick(1);
        assertTrue(vy(host, free) > 0);
        // The plain cart is detached too but carries no log skin, so it falls exactly as gravity
        // alone would.
        assertEquals(FALL, vy(host, plain), 1e-9);
        host.tick(20);
        // After 21 ticks the free log must have climbed more than 1.5 blocks above its 61.5 start.
        assertTrue(free.logicalPose().position().y > 63);
        // The engaged log stays exactly at its spawn point, so buoyancy never moves a cart held by
        // the track.
        assertEquals(new Vector3d(-1.5, 61.5, 0.5), held.logicalPose().position());
    }

    /** No lift for a train with an attached or unloaded member, nor for a dry cart. */
    @Test
    void buoyancySkipsHeldOrUnloadedTrainsAndDryCarts() {
        Host host = Host.boot();
        water(host);
        ServerSubLevel withHeld = log(host, -1.5, true), withUnloaded = log(host, 1.5, true), dry = log(host, 20.5, true);
        // Both partner carts sit at y 70.5, above the water. Each one only joins a log cart's
        // train through the link below.
        ServerSubLevel held = host.cart(0.5, 70.5, 10.5, 0), unloaded = host.cart(3.5, 70.5, 10.5, 0);
        CoasterCartTrainLinkConstraint.linkCarts(host.serverLevel, withHeld, held);
        CoasterCartTrainLinkConstraint.linkCarts(host.serverLevel, withUnloaded, unloaded);
        // Removing the linked partner from the container leaves withUnloaded in a train whose
        // other member is no longer loaded.
        SubLevelContainer.getContainer(host.serverLevel).remove(unloaded);
        host.tick(1);
        // All three carts match a pure gravity step. One is held by its train, one is in a train
        // with an unloaded member, and one is dry.
        for (ServerSubLevel cart : new ServerSubLevel[] {withHeld, withUnloaded, dry}) assertEquals(FALL, vy(host, cart), 1e-9);
    }

    /** The worked examples of LogBuoyancyMath. */
    @Test
    void flotationMath() {
        // Fixed results to keep. Full lift is 19.62, twice the 9.81 given. A half value of the
        // second argument gives about 6.94, not half of 19.62, and a negative first argument gives
        // no lift.
        assertEquals(0.3, LogBuoyancyMath.immersion(3.9, 3.0, 3.8), 1e-9);
        assertEquals(19.62, LogBuoyancyMath.lift(9.81, 1.0), 1e-9);
        assertEquals(6.94, LogBuoyancyMath.lift(9.81, 0.5), 0.005);
        assertEquals(0.0, LogBuoyancyMath.lift(-9.81, 1.0));
        // dragImpulse gives 0.8 for a third argument of 0.1 but exactly its fourth argument, 0.05,
        // for a third argument of 10. A zero first argument gives 0.
        assertEquals(0.8, LogBuoyancyMath.dragImpulse(2, 1, 0.1, 0.05), 1e-9);
        assertEquals(0.05, LogBuoyancyMath.dragImpulse(2, 1, 10, 0.05), 1e-9);
        assertEquals(0.0, LogBuoyancyMath.dragImpulse(0, 1, 0.1, 0.05));
    }
}
