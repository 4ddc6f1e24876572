/*
 * Tests sitting on a seated classic coaster skin. A right-click, the use key or a SitInCell packet
 * mounts the player on a SeatEntity carrying ClassicSeatInteraction.MARKER and a seat index. The
 * seat is placed relative to the cart's bearing plot corner. Helpers build a seated cart,
 * broadcast it, aim the player from the south and read back the ridden seat and its index. Further
 * tests cover who may sit, which dual seat a hit chooses, fallback when a seat is taken and the
 * per-tick discarding of seats that no longer fit. They also cover the ray search in
 * ClassicSeatTargeting and the panel boxes and crossings of ClassicRiderSeats.
 */
package solnerio.coaster.skins.seat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.AllItems;
import com.simibubi.create.content.contraptions.actors.seat.SeatEntity;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.silvergold.simulatedcoasters.SimulatedCoastersBlocks;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartResolve;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;
import solnerio.coaster.skins.CreateCoasterSkins;
import solnerio.coaster.skins.network.CartSkinNetwork.SitInCell;
import solnerio.coaster.skins.network.CartSkinSync;
import solnerio.coaster.skins.skin.CartSkinData;
import solnerio.coaster.skins.skin.SkinCatalog;
import standin.host.Host;

/** J14-J16: sitting on a seated classic coaster, and the seats' upkeep. */
class ClassicSeatTest {
    /** A seated classic coaster whose bearing centre is at (x, y, 0.5), known to the client. */
    private static ServerSubLevel cart(Host host, double x, double y, boolean dual, boolean reversed) {
        ServerSubLevel cart = host.cart(x, y, 0.5, 0);
        CartSkinData.set(cart, SkinCatalog.CLASSIC_COASTER);
        CartSkinData.setSeated(cart, true);
        CartSkinData.setDual(cart, dual);
        CartSkinData.setReversed(cart, reversed);
        // Broadcast last, after every flag is set, so the synced state matches the cart the test
        // uses.
        CartSkinSync.broadcast(cart);
        return cart;
    }

    /** The player stands south of the cart at (0.5, 64.5, 0.5) and looks at (x, 65, 0.5), on or beside its top. */
    private static void look(Host host, double from, double x) {
        host.moveTo(from, 64, 3);
        host.lookAt(x, 65, 0.5);
    }

    /**
     * Plot centre minus half a block on each axis, so adding (0.5, 0.5, 0.5) back gives the centre
     * again, as the anchor test does.
     */
    private static Vec3 corner(ServerSubLevel cart) {
        Vector3d centre = CoasterCartResolve.bearingPlotCenter(cart);
        return new Vec3(centre.x - 0.5, centre.y - 0.5, centre.z - 0.5);
    }

    /**
     * A null vehicle casts to null and fails at the next call; a vehicle of any other type throws
     * ClassCastException.
     */
    private static SeatEntity seat(Entity rider) {
        return (SeatEntity) rider.getVehicle();
    }

    private static int index(Entity rider) {
        // The marker is checked first because getInt returns 0 for a missing key, which would
        // otherwise look like seat 0 on any unmarked seat.
        assertTrue(seat(rider).getPersistentData().getBoolean(ClassicSeatInteraction.MARKER));
        return seat(rider).getPersistentData().getInt("create_coaster_skins:seat_index");
    }

    private static ServerPlayer otherPlayer(Host host) {
        // A second player in the same level, added as an entity so it can ride and be found.
        ServerPlayer other = new ServerPlayer(host.serverLevel);
        host.serverLevel.addFreshEntity(other);
        return other;
    }

    @Test
    void rightClickRidesAMarkedSeatAtTheAnchor() {
        Host host = Host.boot();
        ServerSubLevel cart = cart(host, 0.5, 64.5, false, false);
        look(host, 0.5, 0.5);
        host.rightClick();
        assertEquals(0, index(host.player));
        // A single seat sits at the centre of the bearing cell.
        assertEquals(corner(cart).add(0.5, 0.5, 0.5), seat(host.player).position());
    }

    @Test
    void seatTickDiscardsMarkedSeatsThatNoLongerFitAndLeavesOthersToCreate() {
        // Change 0 leaves everything alone; 1 makes the rider sneak, 2 turns seats off, 3 turns
        // dual off. Each run uses a fresh Host.
        for (int change = 0; change < 4; change++) {
            Host host = Host.boot();
            ServerSubLevel cart = cart(host, 0.5, 64.5, true, false);
            // Aiming at x 0.8, east of centre, picks seat 1 on an unreversed dual cart.
            look(host, 0.5, 0.8);
            host.rightClick();
            SeatEntity seat = seat(host.player);
            switch (change) {
                case 1 -> host.sneak(true);
                case 2 -> CartSkinData.setSeated(cart, false);
                case 3 -> CartSkinData.setDual(cart, false);
                default -> { }
            }
            host.tick(1);
            // After any change the marked seat is removed and the player dismounted; with no
            // change both stay.
            assertEquals(change != 0, seat.isRemoved(), "change " + change);
            assertEquals(change == 0, host.player.isPassenger(), "change " + change);
        }
        Host host = Host.boot();
        // A cart with no skin set, with two plain unmarked seats placed at its cell centre.
        Vec3 at = corner(host.cart(0.5, 64.5, 0.5, 0)).add(0.5, 0.5, 0.5);
        SeatEntity taken = new SeatEntity(host.serverLevel);
        SeatEntity empty = new SeatEntity(host.serverLevel);
        for (SeatEntity seat : List.of(taken, empty)) {
            seat.setPos(at.x, at.y, at.z);
            host.serverLevel.addFreshEntity(seat);
        }
        host.player.startRiding(taken, true);
        // After one tick the seat with a rider survives while the empty one is removed.
        host.tick(1);
        assertFalse(taken.isRemoved());
        assertTrue(empty.isRemoved());
    }

    @Test
    void useKeyOnAHoveredPanelSitsThroughTheServersTargeting() {
        Host host = Host.boot();
        cart(host, 0.5, 64.5, true, false);
        look(host, 0.5, 0.8);
        // The expected box is panel(true, 1) moved to a corner at (0, 64, 0) and grown by 0.001 on
        // each side: x 0.5..1.375 becomes 0.499..1.376, y 65 becomes 64.999..65.001, z 0.125..1
        // becomes 0.124..1.001.
        String box = "line box (0.499, 64.999, 0.124) -> (1.376, 65.001, 1.001)";
        // Checked over two frames so the highlight holds beyond the first one, with the vanilla
        // block outline absent each time.
        for (int frame = 0; frame < 2; frame++) {
            List<String> drawn = host.frame();
            assertTrue(drawn.stream().anyMatch(line -> line.startsWith(box)), drawn::toString);
            assertTrue(drawn.stream().noneMatch(line -> line.startsWith("block outline")), drawn::toString);
        }
        // Aiming at the middle of the cell, below the top, hovers no panel, so no box is drawn.
        host.lookAt(0.5, 64.5, 0.5);
        assertTrue(host.frame().stream().noneMatch(line -> line.startsWith("line box")));
        // Seat 1's panel reaches past the block, where a right-click finds no block to use.
        look(host, 1.2, 1.2);
        host.useKey();
        assertEquals(1, index(host.player));
    }

    @Test
    void onlySittersWithFreeHandsMaySit() {
        Host host = Host.boot();
        ServerPlayer player = host.player;
        assertTrue(ClassicSeatInteraction.canSit(player));
        host.sneak(true);
        assertFalse(ClassicSeatInteraction.canSit(player));
        host.sneak(false);
        player.setSpectator(true);
        assertFalse(ClassicSeatInteraction.canSit(player));
        player.setSpectator(false);
        player.setHealth(0);
        assertFalse(ClassicSeatInteraction.canSit(player));
        player.setHealth(20);
        player.startRiding(new SeatEntity(host.serverLevel), true);
        assertFalse(ClassicSeatInteraction.canSit(player));
        player.stopRiding();
        // A FakePlayer is refused even with free hands.
        assertFalse(ClassicSeatInteraction.canSit(new FakePlayer(host.serverLevel)));
        // Refused held items: the screwdriver, the wrench, super glue, the coaster cart item and
        // two fresh probe items registered under the sable and aeronautics namespaces. A plain
        // stick is allowed afterwards.
        List<Item> refused = List.of(CreateCoasterSkins.SCREWDRIVER.get(), AllItems.WRENCH.get(), AllItems.SUPER_GLUE.get(),
                SimulatedCoastersBlocks.COASTER_CART_ITEM.get(), BuiltInRegistries.ITEM.register(ResourceLocation.parse("sable:seat_probe"),
                        new Item(new Item.Properties())), BuiltInRegistries.ITEM.register(ResourceLocation.parse("aeronautics:seat_probe"), new Item(new Item.Properties())));
        for (Item item : refused) {
            host.hold(new ItemStack(item));
            assertFalse(ClassicSeatInteraction.canSit(player), item.toString());
        }
        host.hold(new ItemStack(Items.STICK));
        assertTrue(ClassicSeatInteraction.canSit(player));
    }

    @Test
    void dualSeatIsOnTheHitSideAndSwapsIndexWhenReversed() {
        for (boolean reversed : new boolean[] {false, true}) {
            for (double x : new double[] {0.2, 0.8}) {
                Host host = Host.boot();
                ServerSubLevel cart = cart(host, 0.5, 64.5, true, reversed);
                look(host, 0.5, x);
                host.rightClick();
                // The index is 1 for a hit east of centre and 0 for west, swapped when reversed.
                // For example, x 0.2 reversed gives 1 and x 0.8 reversed gives 0.
                assertEquals(x > 0.5 != reversed ? 1 : 0, index(host.player));
                // The seat x follows the hit side whatever the reversal, 1/16 or 15/16 from the
                // corner. Its z is 9/16 normally and 7/16 when reversed.
                assertEquals(corner(cart).add(x > 0.5 ? 15 / 16.0 : 1 / 16.0, 0.5, reversed ? 7 / 16.0 : 9 / 16.0), seat(host.player).position());
            }
        }
    }

    @Test
    void fallsBackToTheOtherSeatAndTellsWhenBothAreTaken() {
        Host host = Host.boot();
        ServerSubLevel cart = cart(host, 0.5, 64.5, true, false);
        ServerPlayer first = otherPlayer(host);
        // The other player takes seat 1 first, so the host player, aiming at seat 1's side, falls
        // back to seat 0.
        ClassicSeatInteraction.mount(first, cart, 1, false);
        assertEquals(1, index(first));
        look(host, 0.5, 0.8);
        host.rightClick();
        assertEquals(0, index(host.player));
        ServerPlayer late = otherPlayer(host);
        // Both seats are now taken. This call passes true and leaves the late player unmounted
        // with an action bar message.
        ClassicSeatInteraction.mount(late, cart, 0, true);
        assertFalse(late.isPassenger());
        assertEquals(List.of("[action bar] Every seat is taken"), late.messages);
    }

    @Test
    void handleSitMountsOnlyWhatTheServersTargetingFinds() {
        Host host = Host.boot();
        ServerSubLevel cart = cart(host, 0.5, 64.5, true, false);
        ServerSubLevel other = cart(host, 3.5, 64.5, true, false);
        look(host, 0.5, 0.8);
        // Index 0 while the player aims at seat 1's panel, and a cart the player is not aiming at,
        // are both ignored. Only the cart and index that targeting finds mount.
        PacketDistributor.sendToServer(new SitInCell(cart.getUniqueId(), 0));
        PacketDistributor.sendToServer(new SitInCell(other.getUniqueId(), 1));
        assertFalse(host.player.isPassenger());
        PacketDistributor.sendToServer(new SitInCell(cart.getUniqueId(), 1));
        assertEquals(1, index(host.player));
    }

    @Test
    void findTakesTheNearestPanelWithinReachAndBeforeTheFirstBlock() {
        Host host = Host.boot();
        // The low cart is single and one block west and two down; the high cart is dual.
        ServerSubLevel low = cart(host, -0.5, 62.5, false, false);
        ServerSubLevel high = cart(host, 0.5, 64.5, true, false);
        // Straight down past the west edge of high's block: through its dual panel 0 (y 65), then low's panel (y 63).
        host.moveTo(-0.2, 64.5, 0.5);
        // Pitch 90 looks straight down.
        host.turn(0, 90);
        Predicate<SubLevel> all = sub -> ClassicSeatInteraction.enabled((ServerSubLevel) sub);
        assertSame(high, find(host, all).cart());
        assertEquals(0, find(host, all).index());
        // Restricting the filter to low skips high's nearer panel and reaches low's.
        assertSame(low, find(host, sub -> sub == low).cart());
        // Stone at (-1, 64, 0) lies between high's panel at y 65 and low's at y 63. It hides low
        // but not high.
        host.serverLevel.setBlock(new BlockPos(-1, 64, 0), Blocks.STONE.defaultBlockState(), 3);
        assertNull(find(host, sub -> sub == low));
        assertSame(high, find(host, all).cart());
        // Four blocks higher both panels are out of reach, so nothing is found.
        host.moveTo(-0.2, 68.5, 0.5);
        assertNull(find(host, all));
    }

    private static ClassicSeatTargeting.Target find(Host host, Predicate<SubLevel> enabled) {
        // Dual is read from the skin data and the pose from logicalPose. The last predicate is
        // always false.
        return ClassicSeatTargeting.find(host.player, 1.0F, enabled, sub -> CartSkinData.dual((ServerSubLevel) sub), SubLevel::logicalPose, sub -> false);
    }

    @Test
    void panelsAndCrossingsKeepTheirDocumentedValues() {
        // A single panel covers the whole top face at y 1 with no height. The dual panels reach
        // 6/16 past the block, west for seat 0 and east for seat 1, and start at z 0.125.
        assertEquals(new AABB(0, 1, 0, 1, 1, 1), ClassicRiderSeats.panel(false, 0));
        assertEquals(new AABB(-6 / 16.0, 1, 0.125, 0.5, 1, 1), ClassicRiderSeats.panel(true, 0));
        assertEquals(new AABB(0.5, 1, 0.125, 22 / 16.0, 1, 1), ClassicRiderSeats.panel(true, 1));
        assertThrows(IllegalArgumentException.class, () -> ClassicRiderSeats.panel(false, 1));
        Vec3 top = new Vec3(1.3, 2, 0.5);
        Vec3 bottom = new Vec3(1.3, 0, 0.5);
        // The result is the fraction along the segment where it crosses the panel's plane. Top y 2
        // to bottom y 0 crosses y 1 halfway, at x 1.3 inside panel 1 (0.5..1.375).
        assertEquals(0.5, ClassicRiderSeats.intersect(true, 1, top, bottom));
        // x 1.3 lies outside dual panel 0 and outside the single panel (0..1), so both give NaN.
        assertEquals(Double.NaN, ClassicRiderSeats.intersect(true, 0, top, bottom));
        assertEquals(Double.NaN, ClassicRiderSeats.intersect(false, 0, top, bottom));
        // From y 1.5 to y -0.5 the plane y 1 is reached after 0.5 of 2 blocks, so 0.25.
        assertEquals(0.25, ClassicRiderSeats.intersect(false, 0, new Vec3(0.5, 1.5, 0.5), new Vec3(0.5, -0.5, 0.5)));
        // A segment wholly above the plane, and one lying in it, give NaN.
        assertEquals(Double.NaN, ClassicRiderSeats.intersect(false, 0, new Vec3(0.5, 3, 0.5), new Vec3(0.5, 2, 0.5)));
        assertEquals(Double.NaN, ClassicRiderSeats.intersect(false, 0, new Vec3(0, 1, 0.5), new Vec3(1, 1, 0.5)));
    }
}
