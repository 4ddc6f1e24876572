/*
 * Reports block changes in loaded chunks to CartBearingTopology. It runs after
 * LevelChunk.setBlockState returns and passes the chunk, the position, the method's return value
 * and the requested new state.
 */
package solnerio.coaster.skins.client.mixin;

import solnerio.coaster.skins.client.CartBearingTopology;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LevelChunk.class)
public abstract class CartBearingTopologyMixin {
    @Inject(method = "setBlockState", at = @At("RETURN"))
    private void coasterSkins$noteBearingChange(
            final BlockPos pos,
            final BlockState state,
            final boolean isMoving,
            final CallbackInfoReturnable<BlockState> cir) {
        // The return value is only available at RETURN, which is why the hook runs there rather
        // than at HEAD.
        CartBearingTopology.onBlockChanged((LevelChunk) (Object) this, pos, cir.getReturnValue(), state);
    }
}
