/*
 * Applies flotation and water drag once per physics pre-step to carts using the LOG skin whose
 * whole train is detached. Each cart gets two sample points in its plot space, one per bearing
 * half. For each point it measures how much of a 12-sample grid around that point lies in water,
 * and turns that into an upward lift plus a drag impulse against the point's velocity. Impulses
 * are built in world space, rotated into the body frame and summed into one ForceTotal. That total
 * reaches the rigid body only when at least one half is wet.
 */
package solnerio.coaster.skins.buoyancy;

import dev.ryanhcode.sable.api.physics.force.ForceTotal;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.physics.mass.MassData;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.neoforge.event.ForgeSablePrePhysicsTickEvent;
import dev.ryanhcode.sable.physics.config.dimension_physics.DimensionPhysicsData;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartBlock;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartResolve;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartTrackSnap;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartTrainLinkConstraint;

import java.util.UUID;

import solnerio.coaster.skins.CreateCoasterSkins;
import solnerio.coaster.skins.skin.CartSkinData;
import solnerio.coaster.skins.skin.SkinCatalog;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

import org.joml.Vector3d;

/**
 * Buoyancy and water drag for detached LOG carts. Lift uses the physics gravity at each
 * world-space sample point; an upward gravity gives no lift.
 *
 * <p>A train that includes any still-coupled member is skipped entirely.
 */
@EventBusSubscriber(modid = CreateCoasterSkins.MODID)
public final class LogBuoyancy {

        private LogBuoyancy() {
        }

        // Lengthwise sample offsets, one per bearing half.
        private static final double[] HALF_Z = { LogBuoyancyMath.FRONT_Z, LogBuoyancyMath.BACK_Z };
        private static final double[] CROSS_SECTION = { -LogBuoyancyMath.SAMPLE_HALF_HEIGHT,
                        LogBuoyancyMath.SAMPLE_HALF_HEIGHT };
        /**
         * Lengthwise offsets around each half's point; with CROSS_SECTION used for both x and y,
         * this gives 2 x 2 x 3 = 12 samples, the divisor in wetFraction.
         */
        private static final double[] LENGTH_SAMPLES = { -1.0 / 3.0, 0.0, 1.0 / 3.0 };

        /**
         * A cart counts as detached only when the track snap reports its bearing disengaged and
         * the block at its bearing plot center has SNAP_ENGAGED set to false. A null center, or a
         * block without that property, means not detached.
         */
        private static boolean detached(ServerSubLevel cart) {
                if (!CoasterCartTrackSnap.isBearingDisengaged(cart)) {
                        return false;
                }
                Vector3d center = CoasterCartResolve.bearingPlotCenter(cart);
                if (center == null) {
                        return false;
                }
                BlockState state = cart.getLevel().getBlockState(
                                BlockPos.containing(center.x, center.y, center.z));
                return state.hasProperty(CoasterCartBlock.SNAP_ENGAGED)
                                && !state.getValue(CoasterCartBlock.SNAP_ENGAGED);
        }

        /**
         * Buoyancy waits on the whole group: every train-linked member must be loaded and detached.
         */
        private static boolean freeTrain(ServerSubLevel cart) {
                if (!detached(cart)) {
                        return false;
                }
                // A linked id that cannot be resolved, such as an unloaded member, or a member
                // that is still engaged makes this check fail. Every member runs the same group
                // check, so no cart in the train floats until all of them are free.
                for (UUID id : CoasterCartTrainLinkConstraint.getTrainLinkedCartIds(cart)) {
                        ServerSubLevel member = CoasterCartResolve.findCartById(cart.getLevel(), id);
                        if (member == null || !detached(member)) {
                                return false;
                        }
                }
                return true;
        }

        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onPhysicsStep(ForgeSablePrePhysicsTickEvent event) {
                SubLevelPhysicsSystem physics = event.getPhysicsSystem();
                ServerLevel level = physics.getLevel();
                ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
                double dt = event.getTimeStep();
                // The time step scales every impulse, so a zero, negative or non-finite step skips
                // the whole tick, as does a level without a sub-level container.
                if (container == null || !Double.isFinite(dt) || dt <= 0.0) {
                        return;
                }
                for (ServerSubLevel cart : container.getAllSubLevels()) {
                        if (cart.isRemoved() || CartSkinData.get(cart) != SkinCatalog.LOG || !freeTrain(cart)) {
                                continue;
                        }
                        RigidBodyHandle handle = physics.getPhysicsHandle(cart);
                        MassData mass = cart.getMassTracker();
                        // Drag needs a live handle, a center of mass for lever arms and a positive
                        // finite mass; carts lacking any of these get no forces.
                        if (handle == null || !handle.isValid() || mass.getCenterOfMass() == null
                                        || !Double.isFinite(mass.getMass()) || mass.getMass() <= 0.0) {
                                continue;
                        }
                        Vector3d bearing = CoasterCartResolve.bearingPlotCenter(cart);
                        if (bearing == null) {
                                continue;
                        }
                        // Sample points sit relative to the lower corner of the block containing
                        // the bearing center, in plot space. Example: cell (10, 64, 20) gives
                        // front (10.5, 65.5, 19.5) and back (10.5, 65.5, 21.496875).
                        BlockPos cell = BlockPos.containing(bearing.x, bearing.y, bearing.z);
                        Pose3d pose = cart.logicalPose();
                        ForceTotal total = new ForceTotal();
                        boolean wet = false;
                        for (double z : HALF_Z) {
                                Vector3d point = new Vector3d(cell.getX() + LogBuoyancyMath.CENTER_X, cell.getY() + LogBuoyancyMath.CENTER_Y, cell.getZ() + z);
                                double fraction = wetFraction(level, cart, point);
                                if (fraction <= 0.0) {
                                        continue;
                                }
                                wet = true;
                                Vector3d worldPoint = pose.transformPosition(point, new Vector3d());
                                // Gravity is read at the point's world position and negated, so
                                // downward gravity is positive. Example: gravity (0, -10, 0) and
                                // fraction 0.25 give lift 2 * 10 * 0.25 * 0.5 = 2.5, times dt.
                                double gravity = -DimensionPhysicsData.getGravity(level, worldPoint).y();
                                Vector3d impulse = new Vector3d(0.0, LogBuoyancyMath.lift(gravity, fraction) * dt, 0.0);
                                // Drag opposes the point's full velocity -- linear plus angular
                                // (omega x lever) -- along its direction of travel.
                                Vector3d leverLocal = point.sub(mass.getCenterOfMass(), new Vector3d());
                                // The lever from the center of mass is found in local space, then
                                // rotated by the cart orientation before the cross product; point
                                // itself is unchanged because the subtraction writes into a new
                                // vector.
                                Vector3d leverWorld = pose.orientation().transform(leverLocal, new Vector3d());
                                Vector3d velocity = handle.getAngularVelocity(new Vector3d())
                                                .cross(leverWorld).add(handle.getLinearVelocity(new Vector3d()));
                                double speed = velocity.length();
                                // A near-zero or non-finite speed adds no drag, which also avoids
                                // normalizing a vector of almost no length.
                                if (speed > 1.0e-8 && Double.isFinite(speed)) {
                                        Vector3d direction = velocity.div(speed, new Vector3d());
                                        // The effective-mass query takes a local point and
                                        // direction, so the travel direction is rotated back into
                                        // the body frame first.
                                        Vector3d localDirection = pose.orientation().transformInverse(
                                                        direction, new Vector3d());
                                        double inverseEffectiveMass = mass.getInverseNormalMass(
                                                        point, localDirection);
                                        // Example: speed 2, fraction 1, dt 0.05 and inverse
                                        // effective mass 0.5 give 8 * 2 * 0.05 = 0.8. That is
                                        // under the cap of 0.25 * 2 / 0.5 = 1.0, so 0.8 is taken
                                        // off along the travel direction.
                                        double drag = LogBuoyancyMath.dragImpulse(
                                                        speed, fraction, inverseEffectiveMass, dt);
                                        impulse.fma(-drag, direction);
                                }
                                // Rotate the world-space impulse into the body frame before applying it.
                                pose.orientation().transformInverse(impulse);
                                total.applyImpulseAtPoint(mass, point, impulse);
                        }
                        if (wet) {
                                // A fully dry cart leaves the handle untouched this step.
                                handle.applyForcesAndReset(total);
                        }
                }
        }

        /**
         * Average water immersion over a 2x2x3 grid of samples around {@code center}, measured in
         * world space so tilted carts read how deeply they actually sit in the water.
         */
        private static double wetFraction(ServerLevel level, ServerSubLevel cart, Vector3d center) {
                double sum = 0.0;
                for (double x : CROSS_SECTION) {
                        for (double y : CROSS_SECTION) {
                                for (double z : LENGTH_SAMPLES) {
                                        Vector3d world = cart.logicalPose().transformPosition(
                                                        new Vector3d(center).add(x, y, z), new Vector3d());
                                        // Each sample spans world.y plus or minus 0.25, so it
                                        // touches one or two block rows. Example: y 64.1 spans
                                        // 63.85..64.35. With water filling rows 63 and 64 to their
                                        // tops, immersion gives 0.15 / 0.5 = 0.3 plus 0.35 / 0.5 =
                                        // 0.7, for 1.0.
                                        int bottom = (int) Math.floor(world.y - LogBuoyancyMath.SAMPLE_HALF_HEIGHT);
                                        int top = (int) Math.floor(world.y + LogBuoyancyMath.SAMPLE_HALF_HEIGHT);
                                        double occupied = 0.0;
                                        // Walk the blocks the sample's vertical span touches.
                                        for (int blockY = bottom; blockY <= top; blockY++) {
                                                BlockPos pos = BlockPos.containing(world.x, blockY, world.z);
                                                // Blocks in unloaded chunks count as dry.
                                                if (!level.hasChunkAt(pos)) {
                                                        continue;
                                                }
                                                FluidState fluid = level.getFluidState(pos);
                                                if (fluid.is(FluidTags.WATER)) {
                                                        // Water only counts up to its fluid height within
                                                        // the block, so a partly filled block contributes
                                                        // only where the sample overlaps that height.
                                                        double height = fluid.getHeight(level, pos);
                                                        occupied += LogBuoyancyMath.immersion(
                                                                        world.y, blockY, blockY + height);
                                                }
                                        }
                                        // Capped so no sample counts as more than fully submerged.
                                        sum += Math.min(1.0, occupied);
                                }
                        }
                }
                // Dividing by the 12 samples gives a mean immersion between 0 and 1.
                return sum / 12.0;
        }
}
