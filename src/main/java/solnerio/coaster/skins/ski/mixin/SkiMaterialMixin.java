/*
 * Overrides three of Sable's physics property lookups for ski blocks. Each lookup is injected at
 * HEAD and replaces the helper's result only when its condition matches, so every other block
 * keeps the helper's own value. Collider blocks get a friction chosen by their SOUL property and a
 * fixed small mass. Both collider blocks and cart blocks with SKI set report zero volume.
 */
package solnerio.coaster.skins.ski.mixin;

import dev.ryanhcode.sable.physics.config.block_properties.PhysicsBlockPropertyHelper;

import solnerio.coaster.skins.ski.SkiBearingState;
import solnerio.coaster.skins.ski.SkiColliderBlock;
import solnerio.coaster.skins.ski.SkiShapes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PhysicsBlockPropertyHelper.class)
public abstract class SkiMaterialMixin {

    @Inject(method = "getFriction", at = @At("HEAD"), cancellable = true)
    private static void coasterSkins$friction(BlockState state, CallbackInfoReturnable<Double> info) {
        if (state.getBlock() instanceof SkiColliderBlock) {
            // SOUL true selects SOUL_FRICTION; any other collider state gets NORMAL_FRICTION.
            info.setReturnValue(state.getValue(SkiColliderBlock.SOUL) ? SkiShapes.SOUL_FRICTION : SkiShapes.NORMAL_FRICTION);
        }
    }

    @Inject(method = "getVolume", at = @At("HEAD"), cancellable = true)
    private static void coasterSkins$displacement(BlockState state, CallbackInfoReturnable<Double> info) {
        // && binds tighter than ||, so this means collider OR (has SKI AND SKI is true);
        // hasProperty comes first because getVolume sees every block state, and getValue on a
        // state lacking the property throws.
        if (state.getBlock() instanceof SkiColliderBlock
                || state.hasProperty(SkiBearingState.SKI) && state.getValue(SkiBearingState.SKI)) {
            info.setReturnValue(0.0);
        }
    }

    @Inject(method = "getMass", at = @At("HEAD"), cancellable = true)
    private static void coasterSkins$mass(BlockGetter level, BlockPos pos, BlockState state,
                                          CallbackInfoReturnable<Double> info) {
        // Mass is the same 0.05 for every collider block, whatever its level or position.
        if (state.getBlock() instanceof SkiColliderBlock) {
            info.setReturnValue(0.05);
        }
    }
}
