/*
 * Tests SkiManager, which keeps six ski collider blocks beside a ski cart's bearing. It also holds
 * helpers SkiDragTest shares. skiCart spawns a cart with the ski skin, colliders reads the side
 * cells in SkiManager.cells order, and on counts cells with a boolean property set. The tests
 * check the bearing's SKI flag and each collider's side, segment and reversed flags. They check
 * activation once the cart or its whole linked train leaves the track, and that breaking, clicking
 * and placing are blocked. They also check the revert to the native skin once the bearing block is
 * gone.
 */
package solnerio.coaster.skins.ski;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartTrackSnap;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartTrainLinkConstraint;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import org.junit.jupiter.api.Test;
import solnerio.coaster.skins.platform.PlatformSupportManager;
import solnerio.coaster.skins.skin.CartSkinData;
import solnerio.coaster.skins.skin.SkinCatalog;
import standin.host.Host;

class SkiManagerTest {
    static ServerSubLevel skiCart(Host host, double x, double y, double z) {
        ServerSubLevel cart = host.cart(x, y, z, 0);
        CartSkinData.set(cart, SkinCatalog.SKI);
        return cart;
    }

    /** The six side cells' states, -x side first, z -1..1. */
    static List<BlockState> colliders(ServerSubLevel cart) {
        return SkiManager.cells(PlatformSupportManager.bearing(cart)).stream().map(cart.getLevel()::getBlockState).toList();
    }

    /** How many of the six side cells hold a collider with the flag set. */
    static long on(ServerSubLevel cart, BooleanProperty flag) {
        // The hasProperty guard lets air or other blocks count as unset; getValue would throw for
        // a state without the property.
        return colliders(cart).stream().filter(state -> state.hasProperty(flag) && state.getValue(flag)).count();
    }

    /** J10: colliders follow the cart each physics step; no breaking, clicking or building on them. */
    @Test
    void collidersFollowTheCartAndAreProtected() {
        Host host = Host.boot();
        ServerSubLevel cart = skiCart(host, 0.5, 64.5, 0.5);
        CartSkinData.setReversed(cart, true);
        host.tick(1);
        BlockPos bearing = PlatformSupportManager.bearing(cart);
        assertTrue(host.serverLevel.getBlockState(bearing).getValue(SkiBearingState.SKI));
        List<BlockState> states = colliders(cart);
        // Cells 0-2 expect RIGHT false and 3-5 true, and SEGMENT runs 0, 1, 2 along z on each
        // side. For example, index 4 expects "true 1".
        for (int i = 0; i < 6; i++) assertEquals((i >= 3) + " " + i % 3, states.get(i).getValue(SkiColliderBlock.RIGHT) + " " + states.get(i).getValue(SkiColliderBlock.SEGMENT));
        assertEquals(6, on(cart, SkiColliderBlock.REVERSED));
        // While the cart is still on the track no collider is active or marked soul.
        assertEquals(0, on(cart, SkiColliderBlock.ACTIVE) + on(cart, SkiColliderBlock.SOUL));
        CoasterCartTrackSnap.setEngaged(cart, false);
        host.tick(1);
        assertEquals(6, on(cart, SkiColliderBlock.ACTIVE));

        BlockPos collider = bearing.offset(-1, 0, 0), above = collider.above();
        // Stone on top of the bearing gives the player a block to aim at from the west.
        host.serverLevel.setBlock(bearing.above(), Blocks.STONE.defaultBlockState(), 3);
        host.hold(new ItemStack(Items.STONE));
        host.moveTo(-2.5, 64, 0.5);
        host.lookAt(0, 65.5, 0.5);
        assertEquals(bearing.above(), host.pick().getBlockPos());
        // Placing stone against the west face would fill the cell above the collider; it stays
        // air.
        host.rightClick();
        assertTrue(host.serverLevel.getBlockState(above).isAir());
        assertTrue(NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(host.serverLevel, above, Blocks.STONE.defaultBlockState(), host.player)).isCanceled());
        assertTrue(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(host.player, collider, Direction.UP)).isCanceled());
        // states.get(1) is the -x middle cell, the same cell as collider.
        assertTrue(NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(host.serverLevel, collider, states.get(1), host.player)).isCanceled());
    }

    /** Without its bearing block (so without the SKI property) the cart goes back to native. */
    @Test
    void aCartWithoutSkiBearingRevertsToNative() {
        Host host = Host.boot();
        ServerSubLevel cart = skiCart(host, 0.5, 64.5, 0.5);
        host.tick(1);
        BlockPos bearing = PlatformSupportManager.bearing(cart);
        // Three RIGHT cells show the colliders were placed before the bearing is cleared.
        assertEquals(3, on(cart, SkiColliderBlock.RIGHT));
        host.serverLevel.setBlock(bearing, Blocks.AIR.defaultBlockState(), 3);
        host.tick(1);
        assertSame(SkinCatalog.NATIVE, CartSkinData.get(cart));
        // Reverting also clears all six collider cells.
        assertTrue(SkiManager.cells(bearing).stream().allMatch(pos -> host.serverLevel.getBlockState(pos).isAir()));
    }

    /** Colliders are active only while every cart of the train is detached and loaded. */
    @Test
    void collidersAreActiveOnlyWhenTheWholeTrainIsDetached() {
        Host host = Host.boot();
        ServerSubLevel ski = skiCart(host, 0.5, 64.5, 0.5), other = host.cart(0.5, 64.5, 3.5, 0);
        // Linked, the two carts form one train.
        CoasterCartTrainLinkConstraint.linkCarts(host.serverLevel, ski, other);
        CoasterCartTrackSnap.setEngaged(ski, false);
        host.tick(1);
        // Only the ski cart is off the track, so its colliders stay inactive.
        assertEquals(0, on(ski, SkiColliderBlock.ACTIVE));
        CoasterCartTrackSnap.setEngaged(other, false);
        host.tick(1);
        assertEquals(6, on(ski, SkiColliderBlock.ACTIVE));
        // Removing the other cart leaves the train not fully loaded, and the colliders switch off
        // again.
        SubLevelContainer.getContainer(host.serverLevel).remove(other);
        host.tick(1);
        assertEquals(0, on(ski, SkiColliderBlock.ACTIVE));
    }
}
