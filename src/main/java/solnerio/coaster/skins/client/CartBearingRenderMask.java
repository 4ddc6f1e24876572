package solnerio.coaster.skins.client;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.silvergold.simulatedcoasters.client.cart.CoasterCartClientMembership;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;

/**
 * Hides the vanilla coaster cart bearing cells wherever a skin model replaces the bearing. Hidden cells come from the
 * client membership scan of each cart.
 */
public final class CartBearingRenderMask {

    /**
     * The set is only ever replaced as a whole with an immutable set, so a reader sees either the
     * old or the new contents.
     */
    private static volatile Set<BlockPos> hidden = Set.of();

    private CartBearingRenderMask() {
    }

    /**
     * Whether the block at {@code pos} is currently hidden by a skin model.
     */
    public static boolean hides(BlockPos pos) {
        return hidden.contains(pos);
    }

    public static void clear() {
        hidden = Set.of();
    }

    public static void refresh(ClientLevel level) {
        Set<BlockPos> previous = hidden;
        Set<BlockPos> next = new HashSet<>();
        CoasterCartClientMembership.forEachCart(level, cart -> {
            // Cells are hidden only for carts whose bearing model actually exists.
            if (CoasterSkinClient.hasModel(CoasterSkinClient.bearingModelFor(cart))) {
                next.addAll(CoasterCartClientMembership.scan(cart).cells());
            }
        });
        // An unchanged set needs neither a swap nor any section rebuild.
        if (previous.equals(next)) {
            return;
        }
        hidden = Set.copyOf(next);
        // Mark the section of each cell whose visibility changed for a rebuild.
        Set<BlockPos> affected = new HashSet<>(previous);
        affected.addAll(next);
        for (BlockPos cell : affected) {
            // Only cells in exactly one of the two sets changed visibility.
            if (previous.contains(cell) == next.contains(cell)) {
                continue;
            }
            // Cells outside a client sub-level, or in one without render data, are not marked for
            // rebuild.
            SubLevel sub = Sable.HELPER.getContaining(level, cell);
            if (sub instanceof ClientSubLevel client
                    && client.getRenderData() != null) {
                client.getRenderData().setDirty(
                        SectionPos.blockToSectionCoord(cell.getX()),
                        SectionPos.blockToSectionCoord(cell.getY()),
                        SectionPos.blockToSectionCoord(cell.getZ()), true);
            }
        }
    }
}
