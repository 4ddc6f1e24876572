/*
 * Finds which Classic seat panel the player's view ray hits first within block reach, stopping at
 * any nearer block. The ray is clipped against blocks using the caller's sub-level poses. Then,
 * for each enabled cart, the ray is moved into the bearing block's local space and tested against
 * each seat panel. The caller supplies predicates and poses, so one search serves different
 * callers.
 */
package solnerio.coaster.skins.seat;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.mixinterface.clip_overwrite.LevelPoseProviderExtension;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartResolve;

import java.util.function.Function;
import java.util.function.Predicate;

import solnerio.coaster.skins.skin.CartFacing;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

public final class ClassicSeatTargeting {
    private ClassicSeatTargeting() {
    }

    /**
     * localHit is a point in the cart's plot coordinates, not world space; distance is measured
     * along the view ray in world units.
     */
    public record Target(SubLevel cart, BlockPos bearing, int index, Vec3 localHit, double distance) {}

    public static Target find(final Player player, final float partialTick, final Predicate<SubLevel> enabled, final Predicate<SubLevel> dual,
            final Function<SubLevel, Pose3dc> poses, final Predicate<SubLevel> reversed) {
        final Level level = player.level();
        final SubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) return null;
        final Vec3 eye = player.getEyePosition(partialTick);
        final double reach = player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE);
        final Vec3 end = eye.add(player.getViewVector(partialTick).scale(reach));
        final ClipContext context = new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player);
        final BlockHitResult blockHit;
        // The caller's poses are pushed for this clip only and popped in finally, so an exception
        // cannot leave them installed.
        if (level instanceof LevelPoseProviderExtension provider) {
            provider.sable$pushPoseSupplier(sub -> poses.apply((SubLevel) sub));
            try {
                blockHit = level.clip(context);
            } finally {
                provider.sable$popPoseSupplier();
            }
        } else blockHit = level.clip(context);
        double limit = reach;
        if (blockHit.getType() != HitResult.Type.MISS) {
            final SubLevel hitCart = Sable.HELPER.getContaining(level, blockHit.getBlockPos());
            final Vec3 worldHit = hitCart == null ? blockHit.getLocation() : poses.apply(hitCart).transformPosition(blockHit.getLocation());
            // A hit inside a sub-level is moved into world space before its distance is measured.
            // The small 0.003 margin lets a panel lying on the hit block's surface still count.
            limit = eye.distanceTo(worldHit) + 0.003;
        }
        Target best = null;
        for (final SubLevel cart : container.getAllSubLevels()) {
            if (cart.isRemoved() || !enabled.test(cart)) continue;
            final Vector3d center = CoasterCartResolve.bearingPlotCenter(cart);
            if (center == null) continue;
            final BlockPos bearing = BlockPos.containing(center.x, center.y, center.z);
            final Pose3dc pose = poses.apply(cart);
            final Vec3 origin = Vec3.atLowerCornerOf(bearing);
            // Both ray ends go through the inverse pose, relative to the bearing's lower corner,
            // and then through the facing turn. This lets panels be tested in the unturned layout
            // while the parameter t stays the same along the segment.
            Vec3 from = pose.transformPositionInverse(eye).subtract(origin);
            Vec3 to = pose.transformPositionInverse(end).subtract(origin);
            final boolean turn = reversed.test(cart);
            from = CartFacing.turn(from, turn);
            to = CartFacing.turn(to, turn);
            final boolean dualSeats = dual.test(cart);
            for (int index = 0; index < ClassicRiderSeats.count(dualSeats); index++) {
                final double t = ClassicRiderSeats.intersect(dualSeats, index, from, to);
                // The segment spans the full reach, so t times reach is the world distance; for
                // example, t = 0.4 with reach 4.5 gives 1.8. Ties keep the earlier panel.
                final double distance = t * reach;
                if (!Double.isFinite(t) || distance > limit || (best != null && distance >= best.distance())) continue;
                // The local hit point goes through the same facing turn again and is shifted back
                // by the bearing origin.
                best = new Target(cart, bearing, index, CartFacing.turn(from.lerp(to, t), turn).add(origin), distance);
            }
        }
        return best;
    }
}
