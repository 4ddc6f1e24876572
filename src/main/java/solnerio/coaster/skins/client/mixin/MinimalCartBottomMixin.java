/*
 * Stops the cart's bottom-slice renderer from drawing a cell when the skin at that bearing cell
 * draws its own replacement. That is when the skin has an underbody model, or when it is the ski
 * skin and has a bearing model.
 */
package solnerio.coaster.skins.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.silvergold.simulatedcoasters.client.cart.CoasterCartBottomSliceRenderer;
import dev.silvergold.simulatedcoasters.client.cart.CoasterCartClientFrameCache;

import solnerio.coaster.skins.client.CoasterSkinClient;
import solnerio.coaster.skins.skin.SkinCatalog;
import solnerio.coaster.skins.skin.SkinDefinition;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CoasterCartBottomSliceRenderer.class)
public abstract class MinimalCartBottomMixin {
    @Inject(method = "renderCell", at = @At("HEAD"), cancellable = true)
    private static void coasterSkins$hideBottom(
            final PoseStack poseStack, final ModelBlockRenderer modelRenderer,
            final MultiBufferSource.BufferSource bufferSource, final BlockState state,
            final float red, final float green, final float blue, final RandomSource random,
            final Level level, final CoasterCartClientFrameCache.RenderFrame frame,
            final double cameraX, final double cameraY, final double cameraZ,
            final BlockPos.MutableBlockPos worldPos, final CallbackInfo ci) {
            // The skin is found from the world position of the cell about to be drawn. Its result
            // is used without a null check, so skinAtBearingCell must always return a skin.
            final SkinDefinition skin = CoasterSkinClient.skinAtBearingCell(level, worldPos);
            // && binds tighter than ||, so the bearing-model test only applies to the ski skin.
            // Any skin with an underbody model hides the bottom whatever its bearing model.
            if (CoasterSkinClient.hasModel(skin.underbodyModel())
                    || skin == SkinCatalog.SKI && CoasterSkinClient.hasModel(skin.bearingModel())) {
                ci.cancel();
            }
    }
}
