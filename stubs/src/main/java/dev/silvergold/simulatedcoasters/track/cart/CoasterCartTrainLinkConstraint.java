// Stand-in for Simulated Coasters' train links: carts joined into trains.
package dev.silvergold.simulatedcoasters.track.cart;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import standin.host.Carts;

public final class CoasterCartTrainLinkConstraint {
    private static final Map<UUID, Set<UUID>> LINKS = new HashMap<>();

    private CoasterCartTrainLinkConstraint() {
    }

    /** Every other cart of the cart's train. */
    public static List<UUID> getTrainLinkedCartIds(ServerSubLevel cart) {
        Set<UUID> seen = new LinkedHashSet<>();
        Deque<UUID> open = new ArrayDeque<>(List.of(cart.getUniqueId()));
        while (!open.isEmpty()) {
            UUID next = open.pop();
            if (seen.add(next)) open.addAll(LINKS.getOrDefault(next, Set.of()));
        }
        seen.remove(cart.getUniqueId());
        return new ArrayList<>(seen);
    }

    public static boolean linkCarts(ServerLevel level, ServerSubLevel first, ServerSubLevel second) {
        if (first == second || first.isRemoved() || second.isRemoved()) return false;
        boolean added = LINKS.computeIfAbsent(first.getUniqueId(), ignored -> new LinkedHashSet<>()).add(second.getUniqueId());
        LINKS.computeIfAbsent(second.getUniqueId(), ignored -> new LinkedHashSet<>()).add(first.getUniqueId());
        return added;
    }

    /** Places a new cart two blocks behind the source (along its back, local +Z) and links it. */
    public static void tryLinkFromItemSelection(ServerLevel level, ServerSubLevel source, ItemStack stack, ServerPlayer player) {
        var behind = source.logicalPose().transformPosition(
                new org.joml.Vector3d(source.logicalPose().rotationPoint()).add(0, 0, 2), new org.joml.Vector3d());
        ServerSubLevel placed = Carts.spawn(level, behind.x, behind.y, behind.z, source.logicalPose().orientation());
        linkCarts(level, source, placed);
    }
}
