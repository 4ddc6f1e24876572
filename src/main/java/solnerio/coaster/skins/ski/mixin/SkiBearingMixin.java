/*
 * Adds a boolean SKI property to every state of the coaster cart block and, whenever it is true,
 * replaces the block's outline, collision and sub-level collision shapes with SkiShapes.BEARING.
 * The property is appended when the state definition is built, so all later shape queries can read
 * it with getValue and need no hasProperty check. When SKI is false, each query falls through to
 * the block's normal behaviour.
 */
package solnerio.coaster.skins.ski.mixin;

import dev.silvergold.simulatedcoasters.track.cart.CoasterCartBlock;

import solnerio.coaster.skins.ski.SkiBearingState;
import solnerio.coaster.skins.ski.SkiShapes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(CoasterCartBlock.class)
public abstract class SkiBearingMixin extends Block {

    /**
     * Only satisfies Block's constructor so the mixin can extend Block; the mixin's members are
     * merged into CoasterCartBlock rather than forming a block of their own.
     */
    protected SkiBearingMixin(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Runs at TAIL, after the cart block has registered its own properties, so SKI is added
     * alongside them.
     */
    @Inject(method = "createBlockStateDefinition", at = @At("TAIL"))
    private void coasterSkins$property(StateDefinition.Builder<Block, BlockState> builder, CallbackInfo info) {
        builder.add(SkiBearingState.SKI);
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.getValue(SkiBearingState.SKI) ? SkiShapes.BEARING
                : super.getShape(state, level, pos, context);
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.getValue(SkiBearingState.SKI) ? SkiShapes.BEARING
                : super.getCollisionShape(state, level, pos, context);
    }

    /**
     * HEAD plus cancellable lets a SKI state return the bearing shape before the original method
     * runs; a false SKI leaves info unset, so the original computes the shape.
     */
    @Inject(method = "getSubLevelCollisionShape", at = @At("HEAD"), cancellable = true)
    private void coasterSkins$thinBearing(BlockGetter level, BlockState state, CallbackInfoReturnable<VoxelShape> info) {
        if (state.getValue(SkiBearingState.SKI)) {
            info.setReturnValue(SkiShapes.BEARING);
        }
    }
}
