// Stand-in for Sable's block physics properties: friction, displaced volume and mass.
package dev.ryanhcode.sable.physics.config.block_properties;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public final class PhysicsBlockPropertyHelper {
    private PhysicsBlockPropertyHelper() {
    }

    public static double getFriction(BlockState state) {
        return 0.6;
    }

    public static double getVolume(BlockState state) {
        return state.isAir() || !state.getFluidState().isEmpty() ? 0.0 : 1.0;
    }

    public static double getMass(BlockGetter level, BlockPos pos, BlockState state) {
        return state.isAir() || !state.getFluidState().isEmpty() ? 0.0 : 1.0;
    }
}
