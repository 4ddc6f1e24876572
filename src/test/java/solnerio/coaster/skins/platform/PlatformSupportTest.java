/*
 * Tests the blocks a skin builds round a cart's bearing. Industrial carts get platform supports
 * and ski carts get ski colliders. Each test boots a fresh Host, spawns carts, sets their skin and
 * runs server ticks. It then counts blocks in the 3x3 square on the bearing's layer. The first
 * test checks that a removed support comes back and that left-click and break events on it are
 * cancelled. The second checks that a cell already holding stone is left alone by both skins.
 */
package solnerio.coaster.skins.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import org.junit.jupiter.api.Test;
import solnerio.coaster.skins.CreateCoasterSkins;
import solnerio.coaster.skins.skin.CartSkinData;
import solnerio.coaster.skins.skin.SkinCatalog;
import solnerio.coaster.skins.ski.SkiManager;
import standin.host.Host;

class PlatformSupportTest {
    /**
     * Counts how many of the nine cells in the 3x3 square centred on the bearing, on the bearing's
     * own layer, hold the block; the bearing cell itself is included, so the result ranges from 0
     * to 9.
     */
    private static long count(ServerSubLevel cart, Block block) {
        BlockPos bearing = PlatformSupportManager.bearing(cart);
        long found = 0;
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) if (cart.getLevel().getBlockState(bearing.offset(x, 0, z)).is(block)) found++;
        return found;
    }

    /** J9: supports refilled every server tick; no breaking or left-clicking them. */
    @Test
    void supportsAreRefilledAndCannotBeBrokenOrLeftClicked() {
        Host host = Host.boot();
        ServerSubLevel cart = host.cart(0.5, 64.5, 0.5, 0);
        CartSkinData.set(cart, SkinCatalog.INDUSTRIAL);
        // One tick is enough for the first fill.
        host.tick(1);
        assertEquals(8, count(cart, CreateCoasterSkins.PLATFORM_SUPPORT.get()));
        BlockPos support = PlatformSupportManager.bearing(cart).offset(1, 0, 0);
        // Flag 3 sends a block update and notifies clients, as a normal world edit would.
        host.serverLevel.setBlock(support, Blocks.AIR.defaultBlockState(), 3);
        host.tick(1);
        assertTrue(host.serverLevel.getBlockState(support).is(CreateCoasterSkins.PLATFORM_SUPPORT.get()));
        // Standing three blocks south and aiming near the top of the support; the pick assertion
        // proves the left click below lands on this support and not on another cell.
        host.moveTo(0.5, 64, 3);
        host.lookAt(1.5, 64.9, 0.5);
        assertEquals(support, host.pick().getBlockPos());
        host.leftClick();
        BlockState state = host.serverLevel.getBlockState(support);
        assertTrue(state.is(CreateCoasterSkins.PLATFORM_SUPPORT.get()));
        // The events are posted directly too, so each cancelling path is checked on its own and
        // not only through the click.
        assertTrue(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(host.player, support, Direction.UP)).isCanceled());
        assertTrue(NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(host.serverLevel, support, state, host.player)).isCanceled());
    }

    /** Platform and skis skip a cell another block holds. */
    @Test
    void aCellTakenByAnotherBlockIsNeverOverwritten() {
        Host host = Host.boot();
        // The carts stand ten blocks apart so their 3x3 squares cannot overlap.
        ServerSubLevel industrial = host.cart(0.5, 64.5, 0.5, 0), ski = host.cart(10.5, 64.5, 0.5, 0);
        for (ServerSubLevel cart : new ServerSubLevel[] {industrial, ski})
            host.serverLevel.setBlock(PlatformSupportManager.bearing(cart).offset(-1, 0, 0), Blocks.STONE.defaultBlockState(), 3);
        CartSkinData.set(industrial, SkinCatalog.INDUSTRIAL);
        CartSkinData.set(ski, SkinCatalog.SKI);
        SkiManager.ensure(ski);
        host.tick(1);
        // Eight supports minus the stone cell: 8 - 1 = 7.
        assertEquals(7, count(industrial, CreateCoasterSkins.PLATFORM_SUPPORT.get()));
        // The ski skin uses the six side cells on x -1 and x +1; the stone at x -1, z 0 takes one,
        // leaving 6 - 1 = 5.
        assertEquals(5, count(ski, CreateCoasterSkins.SKI_COLLIDER.get()));
        assertEquals(1, count(industrial, Blocks.STONE));
        assertEquals(1, count(ski, Blocks.STONE));
    }
}
