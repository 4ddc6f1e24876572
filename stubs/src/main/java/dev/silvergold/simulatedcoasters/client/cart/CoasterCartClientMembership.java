// Stand-in for Simulated Coasters' client cart membership: which client sub-levels are carts and
// which of their cells hold bearing blocks, scanned once and kept until invalidated.
package dev.silvergold.simulatedcoasters.client.cart;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartResolve;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;

public final class CoasterCartClientMembership {
    private static final Map<UUID, Scan> SCANS = new HashMap<>();
    private static final List<ClientSubLevel> CARTS = new ArrayList<>();
    /** How many times each cart's scan was invalidated, for the host to show. */
    public static final Map<UUID, Integer> INVALIDATIONS = new HashMap<>();

    private CoasterCartClientMembership() {
    }

    public record Scan(Set<BlockPos> cells) {
    }

    public static Scan scan(SubLevel sub) {
        return SCANS.computeIfAbsent(sub.getUniqueId(), ignored -> new Scan(java.util.Collections.unmodifiableSet(CoasterCartResolve.bearingCells(sub))));
    }

    public static void invalidate(UUID id) {
        SCANS.remove(id);
        INVALIDATIONS.merge(id, 1, Integer::sum);
    }

    /** Rebuilds the cart list from the level's live sub-levels with bearing cells. */
    public static void reconcile(ClientLevel level) {
        CARTS.clear();
        for (ClientSubLevel sub : SubLevelContainer.getContainer(level).getAllSubLevels()) {
            if (!sub.isRemoved() && !scan(sub).cells().isEmpty()) CARTS.add(sub);
        }
    }

    public static void forEachCart(ClientLevel level, Consumer<SubLevel> action) {
        for (ClientSubLevel cart : List.copyOf(CARTS)) {
            if (cart.getLevel() == level && !cart.isRemoved()) action.accept(cart);
        }
    }
}
