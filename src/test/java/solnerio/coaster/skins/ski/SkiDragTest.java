/*
 * Tests the drag that skis put on a ski cart sliding off the track. slidingCart lays a floor,
 * spawns a ski cart a block above it and disengages it from the track. body fetches the cart's
 * physics handle. The tests compare stone with soul sand and check the soul flag a single contact
 * sets on one ski. They also check the contact record SkiContacts keeps until consumed, and that a
 * cart on another cart or a removed body gets no drag. A last test checks SkiDrag.impulse's
 * arithmetic.
 */
package solnerio.coaster.skins.ski;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartTrackSnap;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;
import solnerio.coaster.skins.platform.PlatformSupportManager;
import standin.host.Host;

class SkiDragTest {
    /** A detached ski cart resting on a floor of that block round (x, 64, 0). */
    private static ServerSubLevel slidingCart(Host host, int x, Block floor) {
        // A 7 by 12 floor at y 64, from x-3 to x+3 and z -3 to 8, gives room to slide along +z.
        for (int dx = -3; dx <= 3; dx++) for (int z = -3; z <= 8; z++) host.serverLevel.setBlock(new BlockPos(x + dx, 64, z), floor.defaultBlockState(), 3);
        ServerSubLevel cart = SkiManagerTest.skiCart(host, x + 0.5, 65.5, 0.5);
        // Disengaged from the track so only the floor and the skis act on the cart.
        CoasterCartTrackSnap.setEngaged(cart, false);
        return cart;
    }

    private static RigidBodyHandle body(Host host, ServerSubLevel cart) {
        return SubLevelPhysicsSystem.get(host.serverLevel).getPhysicsHandle(cart);
    }

    /** J11: a sliding ski cart loses side, forward and yaw speed, twice as fast on soul sand. */
    @Test
    void skisSlowASlidingCartFasterOnSoulSand() {
        Host host = Host.boot();
        // The floors span x -3..3 and 17..23, so the two carts never share ground.
        ServerSubLevel stone = slidingCart(host, 0, Blocks.STONE), soul = slidingCart(host, 20, Blocks.SOUL_SAND);
        host.tick(1);
        RigidBodyHandle a = body(host, stone), b = body(host, soul);
        for (RigidBodyHandle h : new RigidBodyHandle[] {a, b}) {
            // Both carts get the same start: 1 sideways, 4 forward and 1 of yaw.
            h.setLinearVelocity(1, 0, 4);
            h.setAngularVelocity(0, 1, 0);
        }
        host.tick(10);
        Vector3d va = a.getLinearVelocity(new Vector3d()), vb = b.getLinearVelocity(new Vector3d());
        Vector3d wa = a.getAngularVelocity(new Vector3d()), wb = b.getAngularVelocity(new Vector3d());
        // Side and yaw speed fall on both but stay positive, so drag slows without reversing, and
        // soul sand slows more.
        assertTrue(vb.x < va.x && va.x < 1 && vb.x > 0 && wb.y < wa.y && wa.y < 1 && wb.y > 0);
        // Soul sand should lose about twice the forward speed: if stone drops from 4 to 3.8, soul
        // sand should end near 3.6, within 0.15 of the ratio.
        assertEquals(2.0, (4 - vb.z) / (4 - va.z), 0.15);
        assertEquals(6, SkiManagerTest.on(soul, SkiColliderBlock.SOUL));
        assertEquals(0, SkiManagerTest.on(stone, SkiColliderBlock.SOUL));
    }

    /** One soul contact among others marks its ski until consumed; a level unload drops contacts. */
    @Test
    void soulContactsStickUntilConsumed() {
        Host host = Host.boot();
        ServerSubLevel cart = slidingCart(host, 0, Blocks.STONE);
        // Soul soil under the -x ski's z -1 cell only.
        host.serverLevel.setBlock(new BlockPos(-1, 64, -1), Blocks.SOUL_SOIL.defaultBlockState(), 3);
        host.tick(2);
        // The first three cells, the whole -x ski, get the soul flag from that one contact, while
        // the +x ski does not.
        for (int i = 0; i < 6; i++) assertEquals(i < 3, SkiManagerTest.colliders(cart).get(i).getValue(SkiColliderBlock.SOUL));
        // The first consume returns TRUE and the second null, so each contact is reported once.
        assertEquals(Boolean.TRUE, SkiContacts.consume(Level.OVERWORLD, cart.getUniqueId(), false));
        assertNull(SkiContacts.consume(Level.OVERWORLD, cart.getUniqueId(), false));
        host.tick(1);
        // A fresh boot stands for the level unload, after which no contact remains for the cart.
        Host.boot();
        assertNull(SkiContacts.consume(Level.OVERWORLD, cart.getUniqueId(), true));
    }

    /** Skis resting on another cart get no grip; a removed body gets no drag. */
    @Test
    void noGripAgainstAnotherCartNorForAnInvalidBody() {
        Host host = Host.boot();
        ServerSubLevel under = host.cart(0.5, 64.5, 0.5, 0);
        // Stone fills the under cart's six side cells, so the ski cart above rests on that cart's
        // blocks.
        for (BlockPos pos : SkiManager.cells(PlatformSupportManager.bearing(under))) host.serverLevel.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        ServerSubLevel cart = SkiManagerTest.skiCart(host, 0.5, 65.5, 0.5);
        CoasterCartTrackSnap.setEngaged(cart, false);
        host.tick(1);
        body(host, cart).setLinearVelocity(0, 0, 1);
        host.tick(5);
        // Five ticks leave the velocity and height exactly unchanged, so no grip or drag came from
        // those blocks.
        assertEquals(new Vector3d(0, 0, 1), body(host, cart).getLinearVelocity(new Vector3d()));
        assertEquals(65.5, cart.logicalPose().position().y, 1e-9);

        SubLevelPhysicsSystem physics = SubLevelPhysicsSystem.get(host.serverLevel);
        BlockPos bearing = PlatformSupportManager.bearing(cart);
        var contact = new SkiContacts.SurfaceContact(new BlockPos(-1, 64, 0), new Vector3d(bearing.getX(), bearing.getY(), bearing.getZ()), null);
        // Called directly with a hand-made contact, drag lowers the forward speed below 1.
        SkiDrag.apply(physics, cart, bearing, false, contact, 0.05);
        RigidBodyHandle handle = body(host, cart);
        assertTrue(handle.getLinearVelocity(new Vector3d()).z < 1);
        handle.setLinearVelocity(0, 0, 1);
        // Once the cart is removed from its container the same call leaves the reset velocity
        // untouched.
        SubLevelContainer.getContainer(host.serverLevel).remove(cart);
        SkiDrag.apply(physics, cart, bearing, false, contact, 0.05);
        assertEquals(new Vector3d(0, 0, 1), handle.getLinearVelocity(new Vector3d()));
    }

    /** The worked examples of SkiDrag.impulse. */
    @Test
    void impulseMath() {
        assertEquals(-0.4877, SkiDrag.impulse(10, 0.5, 1, 0.05), 1e-4);
        // With FORWARD_RATE, a speed of 1 and factor 1 give -0.01 * 0.5 = -0.005.
        assertEquals(-0.01 * 0.5, SkiDrag.impulse(1, 1, SkiDrag.FORWARD_RATE, 0.05), 1e-4);
        // A NaN speed and a zero factor in any argument each yield 0.0. The sum is NaN if any term
        // is NaN, so every term must be zero.
        assertEquals(0.0, SkiDrag.impulse(Double.NaN, 1, 1, 1) + SkiDrag.impulse(1, 0, 1, 1) + SkiDrag.impulse(1, 1, 0, 1) + SkiDrag.impulse(1, 1, 1, 0));
    }
}
