/*
 * Keeps the ski skin's collider blocks beside a cart's bearing in step with the cart, and stops
 * players from breaking or building on them. On each pre-physics tick, every sub-level with the
 * ski skin goes through ensure. It sets the bearing's SKI flag, works out whether the cart and all
 * its train-linked carts are detached, reads per-side contacts from SkiContacts to apply drag, and
 * rewrites the six collider cells. When the bearing is missing or lacks the SKI property, the
 * colliders are scanned out of the plot, and the skin is reset to native and broadcast. The
 * remaining handlers cancel breaking, left-clicking and placing onto colliders.
 */
package solnerio.coaster.skins.ski;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.neoforge.event.ForgeSablePrePhysicsTickEvent;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartBlock;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartResolve;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartTrackSnap;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartTrainLinkConstraint;

import java.util.ArrayList;
import java.util.List;

import solnerio.coaster.skins.CreateCoasterSkins;
import solnerio.coaster.skins.network.CartSkinSync;
import solnerio.coaster.skins.platform.PlatformSupportManager;
import solnerio.coaster.skins.skin.CartSkinData;
import solnerio.coaster.skins.skin.SkinCatalog;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

@EventBusSubscriber(modid = CreateCoasterSkins.MODID)
public final class SkiManager {
    private SkiManager() {
    }

    /**
     * Returns six positions at the bearing's height, in two columns at x offsets -1 and +1, each
     * spanning z offsets -1 to 1. For example, a bearing at (10,5,10) yields (9,5,9), (9,5,10),
     * (9,5,11), (11,5,9), (11,5,10) and (11,5,11). The returned list is immutable.
     */
    public static List<BlockPos> cells(BlockPos bearing) {
        var list = new ArrayList<BlockPos>();

        for (int x : new int[]{-1, 1}) {
            for (int z = -1; z <= 1; z++) {
                list.add(bearing.offset(x, 0, z));
            }
        }

        return List.copyOf(list);
    }

    /**
     * Installation needs a bearing, and each of the six cells must be air, an existing ski
     * collider or a platform support block. A single other block anywhere refuses the install.
     */
    public static boolean canInstall(ServerSubLevel cart) {
        var bearing = PlatformSupportManager.bearing(cart);
        if (bearing == null) {
            return false;
        }

        for (var pos : cells(bearing)) {
            var current = cart.getLevel().getBlockState(pos);
            if (
                !current.isAir()
                && !current.is(CreateCoasterSkins.SKI_COLLIDER.get())
                && !current.is(CreateCoasterSkins.PLATFORM_SUPPORT.get())
            ) {
                return false;
            }
        }

        return true;
    }

    // Positions are converted from level coordinates to plot-local ones before writing.
    private static void write(ServerSubLevel cart, BlockPos pos, BlockState state) {
        var plot = cart.getPlot();
        // UPDATE_ALL notifies neighbours and sends the change to clients.
        plot.getEmbeddedLevelAccessor().setBlock(pos.subtract(plot.getCenterBlock()), state, Block.UPDATE_ALL);
    }

    /**
     * A cart counts as detached only when it has a bearing, track snap reports the bearing
     * disengaged, and the bearing state carries SNAP_ENGAGED set to false. A state without that
     * property counts as attached.
     */
    private static boolean detached(ServerSubLevel cart) {
        var bearing = PlatformSupportManager.bearing(cart);
        if (bearing == null || !CoasterCartTrackSnap.isBearingDisengaged(cart)) {
            return false;
        }

        var current = cart.getLevel().getBlockState(bearing);
        return current.hasProperty(CoasterCartBlock.SNAP_ENGAGED) && !current.getValue(CoasterCartBlock.SNAP_ENGAGED);
    }

    // A cart is free only when it and every cart linked to it in the train are detached.
    private static boolean free(ServerSubLevel cart) {
        if (!detached(cart)) {
            return false;
        }

        for (var id : CoasterCartTrainLinkConstraint.getTrainLinkedCartIds(cart)) {
            // A linked id that cannot be resolved to a cart makes the whole train count as not
            // free.
            var linked = CoasterCartResolve.findCartById(cart.getLevel(), id);
            if (linked == null || !detached(linked)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Public entry used outside the physics tick. With null physics and a zero time step no drag
     * is applied, but the bearing flag and colliders are still written.
     */
    public static void ensure(ServerSubLevel cart) {
        ensure(cart, null, 0.0D);
    }

    /**
     * Any bearing failure hands off to clearMissingBearing, which strips the skin entirely.
     * Otherwise the method updates both sides, with side -1 as left and +1 as right.
     */
    private static void ensure(ServerSubLevel cart, SubLevelPhysicsSystem physics, double dt) {
        var bearing = PlatformSupportManager.bearing(cart);
        if (bearing == null) {
            clearMissingBearing(cart);
            return;
        }

        var support = cart.getLevel().getBlockState(bearing);
        if (!support.hasProperty(SkiBearingState.SKI)) {
            clearMissingBearing(cart);
            return;
        }

        // Turns the bearing's SKI flag on only if it is off, so an already flagged bearing is not
        // rewritten every tick.
        if (!support.getValue(SkiBearingState.SKI)) {
            write(cart, bearing, support.setValue(SkiBearingState.SKI, true));
        }

        var active = free(cart);

        for (var side : new int[]{-1, 1}) {
            var right = side > 0;
            // Both readings for this side are taken before the drag check, so they are consumed
            // even when the cart is not free or no physics system was given.
            var soul = SkiContacts.consume(cart.getLevel().dimension(), cart.getUniqueId(), right);
            var contact = SkiContacts.consumeSurface(cart.getLevel().dimension(), cart.getUniqueId(), right);

            // Drag runs only when the train is free, this side reported a soul reading, and a
            // physics system was passed in.
            if (active && soul != null && physics != null) {
                SkiDrag.apply(physics, cart, bearing, soul, contact, dt);
            }

            for (int z = -1; z <= 1; z++) {
                var pos = bearing.offset(side, 0, z);
                var current = cart.getLevel().getBlockState(pos);
                // Cells holding any other block are left as they are; only air or an existing
                // collider gets written.
                if (!current.isAir() && !current.is(CreateCoasterSkins.SKI_COLLIDER.get())) {
                    continue;
                }

                // Without a fresh contact this tick, keep the collider's previous soul state.
                var soulState = active && (
                    soul != null
                        ? soul
                        : current.is(CreateCoasterSkins.SKI_COLLIDER.get()) && current.getValue(SkiColliderBlock.SOUL)
                );

                // SEGMENT stores z shifted into 0 to 2, so z = -1 becomes 0. Block states are
                // shared instances, so the reference check below skips the write when every
                // property already matches.
                var state = CreateCoasterSkins.SKI_COLLIDER.get()
                    .defaultBlockState()
                    .setValue(SkiColliderBlock.REVERSED, CartSkinData.reversed(cart))
                    .setValue(SkiColliderBlock.RIGHT, right)
                    .setValue(SkiColliderBlock.SEGMENT, z + 1)
                    .setValue(SkiColliderBlock.ACTIVE, active)
                    .setValue(SkiColliderBlock.SOUL, soulState);

                if (state != current) {
                    write(cart, pos, state);
                }
            }
        }
    }

    /**
     * Removes all colliders, then resets the cart to the native skin and broadcasts that change to
     * clients.
     */
    private static void clearMissingBearing(ServerSubLevel cart) {
        removeAll(cart);
        CartSkinData.set(cart, SkinCatalog.NATIVE);
        CartSkinSync.broadcast(cart);
    }

    /**
     * Clears the bearing's SKI flag if it is set. It then collects the position of every collider
     * in the plot's loaded chunks, replaces each with air once the scan is done, and drops this
     * cart's contact records.
     */
    public static void removeAll(ServerSubLevel cart) {
        var bearing = PlatformSupportManager.bearing(cart);
        if (bearing != null) {
            var support = cart.getLevel().getBlockState(bearing);
            if (support.hasProperty(SkiBearingState.SKI) && support.getValue(SkiBearingState.SKI)) {
                write(cart, bearing, support.setValue(SkiBearingState.SKI, false));
            }
        }

        var positions = new ArrayList<BlockPos>();

        // Scan every loaded chunk of the plot for leftover ski colliders.
        for (var holder : cart.getPlot().getLoadedChunks()) {
            var chunk = holder.getChunk();
            if (chunk == null) {
                continue;
            }

            for (int index = 0; index < chunk.getSectionsCount(); index++) {
                var section = chunk.getSection(index);
                // maybeHas lets sections whose palette cannot hold a collider be skipped without
                // reading all 4096 states.
                if (!section.maybeHas(state -> state.is(CreateCoasterSkins.SKI_COLLIDER.get()))) {
                    continue;
                }

                // Turns the section index into a block Y by shifting the section Y left by 4. For
                // example, section Y -1 gives baseY -16.
                int baseY = chunk.getSectionYFromSectionIndex(index) << 4;
                for (int x = 0; x < 16; x++) {
                    for (int y = 0; y < 16; y++) {
                        for (int z = 0; z < 16; z++) {
                            if (section.getBlockState(x, y, z).is(CreateCoasterSkins.SKI_COLLIDER.get())) {
                                positions.add(new BlockPos(
                                    chunk.getPos().getMinBlockX() + x,
                                    baseY + y,
                                    chunk.getPos().getMinBlockZ() + z
                                ));
                            }
                        }
                    }
                }
            }
        }

        for (var pos : positions) {
            write(cart, pos, Blocks.AIR.defaultBlockState());
        }

        SkiContacts.clear(cart.getLevel().dimension(), cart.getUniqueId());
    }

    /**
     * Colliders are built only for cart sub-levels that carry the ski skin. Any other sub-level
     * has stray colliders cleared out.
     */
    public static void onAdded(ServerSubLevel cart) {
        if (CartSkinData.get(cart) == SkinCatalog.SKI && CoasterCartResolve.isCartSubLevel(cart)) {
            ensure(cart);
        } else {
            removeAll(cart);
        }
    }

    /**
     * Lowest priority, so this runs after handlers of higher priority on the same event. It
     * iterates over a copied snapshot of the container's sub-levels and skips removed ones.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPhysics(ForgeSablePrePhysicsTickEvent event) {
        ServerSubLevelContainer container = SubLevelContainer.getContainer(event.getPhysicsSystem().getLevel());
        if (container == null) {
            return;
        }

        for (var cart : List.copyOf(container.getAllSubLevels())) {
            if (!cart.isRemoved() && CartSkinData.get(cart) == SkinCatalog.SKI) {
                ensure(cart, event.getPhysicsSystem(), event.getTimeStep());
            }
        }
    }

    @SubscribeEvent
    public static void onUnload(LevelEvent.Unload event) {
        // Only server levels hold contact data here, and unloading one drops every contact record
        // for its dimension.
        if (event.getLevel() instanceof ServerLevel level) {
            SkiContacts.clear(level.dimension());
        }
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        // Collider blocks cannot be broken by this event.
        if (event.getState().is(CreateCoasterSkins.SKI_COLLIDER.get())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLeftClick(PlayerInteractEvent.LeftClickBlock event) {
        var state = event.getLevel().getBlockState(event.getPos());
        if (state.is(CreateCoasterSkins.SKI_COLLIDER.get())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        // Only block items are checked. Placement is cancelled when the clicked block is a
        // collider or when the target cell sits directly above one.
        if (!(event.getItemStack().getItem() instanceof BlockItem)) {
            return;
        }

        var face = event.getFace();
        if (face == null) {
            return;
        }

        var place = event.getPos().relative(face);
        if (
            event.getLevel().getBlockState(event.getPos()).is(CreateCoasterSkins.SKI_COLLIDER.get())
            || event.getLevel().getBlockState(place.below()).is(CreateCoasterSkins.SKI_COLLIDER.get())
        ) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        // Blocks an entity from placing a block directly on top of a collider.
        if (event.getLevel().getBlockState(event.getPos().below()).is(CreateCoasterSkins.SKI_COLLIDER.get())) {
            event.setCanceled(true);
        }
    }
}
