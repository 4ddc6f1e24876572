/*
 * Collects the unique ids of client sub-levels whose bearing layout may have changed, and on
 * refresh makes the cart membership cache rebuild them. Ids come from block changes that add or
 * remove a coaster cart block, from chunk loads, and from a refresh-time scan for cells that no
 * longer hold a bearing. refresh invalidates every collected id, empties the set, then calls
 * reconcile, so any mark made before a refresh takes effect in that refresh.
 */
package solnerio.coaster.skins.client;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.silvergold.simulatedcoasters.SimulatedCoastersBlocks;
import dev.silvergold.simulatedcoasters.client.cart.CoasterCartClientMembership;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartBlock;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.event.level.ChunkEvent;

/**
 * Tracks client sub-levels whose bearing cells changed and invalidates their cart membership on refresh.
 */
public final class CartBearingTopology {

    private static final Set<UUID> DIRTY = new HashSet<>();

    private CartBearingTopology() {
    }

    public static void clear() {
        DIRTY.clear();
    }

    public static void onBlockChanged(LevelChunk chunk, BlockPos pos, BlockState previous, BlockState next) {
        // Server-side chunks and changes without a previous state are ignored.
        if (!(chunk.getLevel() instanceof ClientLevel level) || previous == null) {
            return;
        }
        // Only bearing placement or removal touches coupling.
        CoasterCartBlock bearing = SimulatedCoastersBlocks.COASTER_CART_BLOCK.get();
        // Example: a bearing whose state changes, such as SNAP_ENGAGED flipping, is a bearing both
        // before and after, so it is ignored; only placing or breaking one marks its sub-level.
        if (previous.is(bearing) == next.is(bearing)) {
            return;
        }
        mark(level, pos);
    }

    public static void onChunkLoad(ChunkEvent.Load loaded) {
        if (loaded.getLevel() instanceof ClientLevel level) {
            // A loaded chunk is credited to whichever sub-level contains its middle block at y 0.
            mark(level, loaded.getChunk().getPos().getMiddleBlockPosition(0));
        }
    }

    private static void mark(ClientLevel level, BlockPos pos) {
        SubLevel sub = Sable.HELPER.getContaining(level, pos);
        // Positions outside any live sub-level mark nothing.
        if (sub != null && !sub.isRemoved()) {
            DIRTY.add(sub.getUniqueId());
        }
    }

    public static void refresh(ClientLevel level) {
        ClientSubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) {
            return;
        }
        for (ClientSubLevel sub : container.getAllSubLevels()) {
            if (sub.isRemoved()) {
                continue;
            }
            // A scanned cell that no longer holds a bearing marks the cart dirty.
            for (BlockPos cell : CoasterCartClientMembership.scan(sub).cells()) {
                if (!level.getBlockState(cell).is(SimulatedCoastersBlocks.COASTER_CART_BLOCK.get())) {
                    DIRTY.add(sub.getUniqueId());
                    break;
                }
            }
        }
        for (UUID id : DIRTY) {
            CoasterCartClientMembership.invalidate(id);
        }
        DIRTY.clear();
        CoasterCartClientMembership.reconcile(level);
    }
}
