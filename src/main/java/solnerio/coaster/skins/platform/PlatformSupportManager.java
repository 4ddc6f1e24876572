/*
 * Keeps platform support blocks around the bearing of carts that use the Industrial skin. After
 * each server level tick, every live Industrial sub-level has the air cells around its bearing
 * filled with support blocks. When a sub-level has no bearing, or is added without that skin and
 * is not a cart, all of its support blocks are found by scanning its loaded plot chunks and
 * replaced with air. Players cannot break or punch these blocks, so only this class adds or
 * removes them.
 */
package solnerio.coaster.skins.platform;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.PlotChunkHolder;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartResolve;

import java.util.ArrayList;
import java.util.List;

import solnerio.coaster.skins.CreateCoasterSkins;
import solnerio.coaster.skins.interaction.IndustrialPlatformSurface;
import solnerio.coaster.skins.skin.CartSkinData;
import solnerio.coaster.skins.skin.SkinCatalog;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.joml.Vector3d;

@EventBusSubscriber(modid = CreateCoasterSkins.MODID)
public final class PlatformSupportManager {
    private PlatformSupportManager() {
    }

    /**
     * Floors the bearing plot's centre to a block position, which becomes the reference for every
     * support cell; it returns null when the cart has no bearing centre.
     */
    public static BlockPos bearing(final ServerSubLevel cart) {
        final Vector3d center = CoasterCartResolve.bearingPlotCenter(cart);
        return center == null ? null : BlockPos.containing(center.x, center.y, center.z);
    }

    public static List<BlockPos> supportCells(final BlockPos bearing) {
        return IndustrialPlatformSurface.supportCells(bearing);
    }

    /**
     * Installation is allowed only when every support cell is air, already a support block or a
     * ski collider. Any other block in a cell blocks it, and so does a missing bearing.
     */
    public static boolean canInstall(final ServerSubLevel cart) {
        final BlockPos bearing = bearing(cart);
        if (bearing == null) return false;
        for (final BlockPos cell : supportCells(bearing)) {
            final BlockState state = cart.getLevel().getBlockState(cell);
            if (!state.isAir() && !state.is(CreateCoasterSkins.PLATFORM_SUPPORT.get()) && !state.is(CreateCoasterSkins.SKI_COLLIDER.get())) return false;
        }
        return true;
    }

    /**
     * Removal is refused only when some placed support block touches, on any of its six faces, a
     * block other than the bearing, air or another support. A cart with no bearing always allows
     * removal.
     */
    public static boolean canRemove(final ServerSubLevel cart) {
        final BlockPos bearing = bearing(cart);
        if (bearing == null) return true;
        for (final BlockPos cell : supportCells(bearing)) {
            if (!cart.getLevel().getBlockState(cell).is(CreateCoasterSkins.PLATFORM_SUPPORT.get())) continue;
            for (final Direction side : Direction.values()) {
                final BlockPos neighbor = cell.relative(side);
                final BlockState state = cart.getLevel().getBlockState(neighbor);
                if (!neighbor.equals(bearing) && !state.isAir() && !state.is(CreateCoasterSkins.PLATFORM_SUPPORT.get())) return false;
            }
        }
        return true;
    }

    // The embedded accessor takes positions relative to the plot's center block.
    private static void write(final ServerSubLevel cart, final BlockPos cell, final BlockState state) {
        cart.getPlot().getEmbeddedLevelAccessor().setBlock(cell.subtract(cart.getPlot().getCenterBlock()), state, Block.UPDATE_ALL);
    }

    /**
     * Fills only cells that are currently air, so ski colliders and other blocks already there are
     * left alone. Support blocks that fall outside the current cells stay until removeAll runs.
     */
    public static void ensure(final ServerSubLevel cart) {
        final BlockPos bearing = bearing(cart);
        if (bearing == null) {
            removeAll(cart);
            return;
        }
        for (final BlockPos cell : supportCells(bearing)) {
            if (cart.getLevel().getBlockState(cell).isAir()) write(cart, cell, CreateCoasterSkins.PLATFORM_SUPPORT.get().defaultBlockState());
        }
    }

    /**
     * Scans every loaded plot chunk rather than the support cells, so supports at old positions
     * are cleared too; chunks whose holder has no chunk are skipped.
     */
    public static void removeAll(final ServerSubLevel cart) {
        final List<BlockPos> found = new ArrayList<>();
        for (final PlotChunkHolder holder : cart.getPlot().getLoadedChunks()) {
            final LevelChunk chunk = holder.getChunk();
            if (chunk == null) continue;
            for (int index = 0; index < chunk.getSectionsCount(); index++) {
                final LevelChunkSection section = chunk.getSection(index);
                // maybeHas skips sections that cannot hold a support block, avoiding the
                // 4096-state scan for them.
                if (!section.maybeHas(state -> state.is(CreateCoasterSkins.PLATFORM_SUPPORT.get()))) continue;
                // The section index maps to a section Y, and shifting by 4 gives the lowest block
                // Y; for example, section Y -1 gives baseY -16.
                final int baseY = chunk.getSectionYFromSectionIndex(index) << 4;
                for (int x = 0; x < 16; x++)
                    for (int y = 0; y < 16; y++)
                        for (int z = 0; z < 16; z++)
                            if (section.getBlockState(x, y, z).is(CreateCoasterSkins.PLATFORM_SUPPORT.get()))
                                found.add(new BlockPos(chunk.getPos().getMinBlockX() + x, baseY + y, chunk.getPos().getMinBlockZ() + z));
            }
        }
        // Air is written only after the whole scan finishes, so no section is changed while it is
        // still being read.
        for (final BlockPos cell : found) write(cart, cell, Blocks.AIR.defaultBlockState());
    }

    /**
     * A cart with any skin other than Industrial is left untouched here; only sub-levels that are
     * not carts get their supports cleared.
     */
    public static void onAdded(final ServerSubLevel sub) {
        if (CartSkinData.get(sub) == SkinCatalog.INDUSTRIAL) ensure(sub);
        else if (!CoasterCartResolve.isCartSubLevel(sub)) removeAll(sub);
    }

    @SubscribeEvent
    public static void onLevelTick(final LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        final ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) return;
        // Iterates over a copy, so changes to the container while ensure writes blocks do not
        // affect the loop.
        for (final ServerSubLevel cart : List.copyOf(container.getAllSubLevels())) {
            if (!cart.isRemoved() && CartSkinData.get(cart) == SkinCatalog.INDUSTRIAL) ensure(cart);
        }
    }

    @SubscribeEvent
    public static void onBreak(final BlockEvent.BreakEvent event) {
        // Cancelling both the break and the left click keeps support blocks in place for as long
        // as this manager manages them.
        if (event.getState().is(CreateCoasterSkins.PLATFORM_SUPPORT.get())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onLeftClick(final PlayerInteractEvent.LeftClickBlock event) {
        if (event.getLevel().getBlockState(event.getPos()).is(CreateCoasterSkins.PLATFORM_SUPPORT.get())) event.setCanceled(true);
    }
}
