/*
 * Lets players ride seated Classic coaster carts by right-clicking a cart block. On the server
 * this creates or reuses a Create seat entity at a seat anchor in the bearing block. Seat entities
 * are tagged in their persistent data with a marker and a seat index; mount uses these tags to
 * find existing seats. tickSeat discards seats that are empty or no longer valid, and eject clears
 * all tagged seats of a cart. The client only decides whether to claim the click.
 */
package solnerio.coaster.skins.seat;

import com.simibubi.create.AllItems;
import com.simibubi.create.content.contraptions.actors.seat.SeatEntity;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.silvergold.simulatedcoasters.SimulatedCoastersBlocks;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartResolve;

import java.util.List;

import solnerio.coaster.skins.CreateCoasterSkins;
import solnerio.coaster.skins.client.ClassicSeatClient;
import solnerio.coaster.skins.skin.CartFacing;
import solnerio.coaster.skins.skin.CartSkinData;
import solnerio.coaster.skins.skin.SkinCatalog;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.joml.Vector3d;

@EventBusSubscriber(modid = CreateCoasterSkins.MODID)
public final class ClassicSeatInteraction {
    /**
     * Persistent-data keys: the marker flags seats made here, and INDEX stores which seat slot the
     * entity fills.
     */
    public static final String MARKER = "create_coaster_skins:classic_bearing_seat";
    private static final String INDEX = "create_coaster_skins:seat_index";

    private ClassicSeatInteraction() {
    }

    public static boolean enabled(final ServerSubLevel cart) {
        return !cart.isRemoved() && CartSkinData.get(cart) == SkinCatalog.CLASSIC_COASTER && CartSkinData.seated(cart);
    }

    // Discards seats that lost their rider or no longer sit on a seated Classic cart.
    public static void tickSeat(final SeatEntity seat) {
        final Level level = seat.level();
        final SubLevel sub = Sable.HELPER.getContaining(level, seat.blockPosition());
        // A seat stays valid only while it sits on a coaster cart block inside an enabled cart and
        // its stored index is within the cart's current seat count. When a dual cart becomes
        // single, slot 1 becomes invalid.
        final boolean valid = sub instanceof ServerSubLevel cart && enabled(cart)
                && level.getBlockState(seat.blockPosition()).is(SimulatedCoastersBlocks.COASTER_CART_BLOCK.get())
                && seat.getPersistentData().getInt(INDEX) >= 0
                && seat.getPersistentData().getInt(INDEX) < ClassicRiderSeats.count(CartSkinData.dual(cart));
        if (!seat.isVehicle() || !valid) {
            seat.ejectPassengers();
            seat.discard();
        }
    }

    /**
     * Only marked seats inside the bearing block are removed, and their riders are dismounted
     * first.
     */
    public static void eject(final ServerSubLevel cart) {
        final Vector3d center = CoasterCartResolve.bearingPlotCenter(cart);
        if (center == null) return;
        final BlockPos bearing = BlockPos.containing(center.x, center.y, center.z);
        for (final SeatEntity seat : cart.getLevel().getEntitiesOfClass(SeatEntity.class, new AABB(bearing))) {
            if (!seat.getPersistentData().getBoolean(MARKER)) continue;
            seat.ejectPassengers();
            seat.discard();
        }
    }

    /**
     * Lowest priority means this handler runs after other listeners. It ignores off-hand clicks
     * and players who cannot sit, leaving those clicks uncancelled for normal handling.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRightClick(final PlayerInteractEvent.RightClickBlock event) {
        final Player player = event.getEntity();
        if (event.getHand() != InteractionHand.MAIN_HAND || !canSit(player)) return;
        final Level level = event.getLevel();
        if (!level.getBlockState(event.getPos()).is(SimulatedCoastersBlocks.COASTER_CART_BLOCK.get())) return;
        final SubLevel sub = CoasterCartResolve.findCartSubLevelAt(level, event.getPos());
        if (sub == null) return;
        // On the client the click is cancelled with SUCCESS whenever the client-side check passes,
        // while the seat itself is created only on the server. If neither side's check passes, the
        // method returns without cancelling.
        if (level.isClientSide()) {
            if (!ClassicSeatClient.enabled(sub)) return;
        } else if (sub instanceof ServerSubLevel cart && enabled(cart)) {
            // On a dual cart, a hit at or right of the block's x midpoint picks seat 1; for
            // example, a hit at x + 0.7 gives 1. A reversed cart swaps the choice to match seats
            // placed through CartFacing.turn.
            int preferred = CartSkinData.dual(cart) && event.getHitVec().getLocation().x >= event.getPos().getX() + 0.5 ? 1 : 0;
            if (CartSkinData.dual(cart) && CartSkinData.reversed(cart)) preferred = 1 - preferred;
            mount(player, cart, preferred, true);
        } else return;
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    /**
     * Refuses sneaking, spectating, dead or already riding players, fake players, and anyone
     * holding the screwdriver, wrench, super glue or any item from the listed namespaces.
     */
    public static boolean canSit(final Player player) {
        if (player.isShiftKeyDown() || player.isSpectator() || !player.isAlive() || player.isPassenger() || player instanceof FakePlayer) return false;
        final ItemStack stack = player.getMainHandItem();
        final String namespace = BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace();
        return !stack.is(CreateCoasterSkins.SCREWDRIVER.get()) && !stack.is(AllItems.WRENCH.get()) && !stack.is(AllItems.SUPER_GLUE.get())
                && !namespace.equals("simulatedcoasters") && !namespace.equals("sable") && !namespace.equals("aeronautics");
    }

    public static void mount(final Player player, final ServerSubLevel cart, final int preferred, final boolean fallback) {
        if (!canSit(player) || !enabled(cart)) return;
        final Vector3d center = CoasterCartResolve.bearingPlotCenter(cart);
        if (center == null) return;
        final BlockPos bearing = BlockPos.containing(center.x, center.y, center.z);
        final ServerLevel level = cart.getLevel();
        final List<SeatEntity> seats = level.getEntitiesOfClass(SeatEntity.class, new AABB(bearing));
        final boolean dual = CartSkinData.dual(cart);
        final int count = ClassicRiderSeats.count(dual);
        if (preferred < 0 || preferred >= count) return;
        // With fallback, every slot is tried starting at the preferred one and wrapping around.
        // For example, a dual cart with preferred 1 tries 1 and then 0; without fallback only the
        // preferred slot is tried.
        for (int offset = 0; offset < (fallback ? count : 1); offset++) {
            final int index = (preferred + offset) % count;
            SeatEntity seat = seats.stream()
                    .filter(entity -> entity.getPersistentData().getBoolean(MARKER) && entity.getPersistentData().getInt(INDEX) == index)
                    .findFirst().orElse(null);
            // An occupied seat moves on to the next slot, while a missing one is spawned at the
            // bearing plus the facing-adjusted anchor.
            if (seat != null && seat.isVehicle()) continue;
            if (seat == null) {
                seat = new SeatEntity(level);
                seat.getPersistentData().putBoolean(MARKER, true);
                seat.getPersistentData().putInt(INDEX, index);
                final Vec3 anchor = CartFacing.turn(ClassicRiderSeats.anchor(dual, index), CartSkinData.reversed(cart));
                seat.setPos(bearing.getX() + anchor.x, bearing.getY() + anchor.y, bearing.getZ() + anchor.z);
                // If spawning fails, the method returns without a message.
                if (!level.addFreshEntity(seat)) return;
            }
            // A seat that refuses the rider is discarded, including one that already existed.
            if (!player.startRiding(seat, true)) seat.discard();
            return;
        }
        // Reached only when every tried slot was occupied, and the message goes to the action bar.
        player.displayClientMessage(Component.translatable("message.create_coaster_skins.seat_occupied"), true);
    }
}
