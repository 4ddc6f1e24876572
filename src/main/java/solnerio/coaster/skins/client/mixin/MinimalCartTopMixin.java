/*
 * Suppresses the normal drawing of every block of a Sable sub-level whose skin has a bearing
 * model. The check runs at the head of renderSingleBlock, once for each call.
 */
package solnerio.coaster.skins.client.mixin;

import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.render.vanilla.VanillaSingleSubLevelRenderData;

import solnerio.coaster.skins.client.CoasterSkinClient;

import net.minecraft.client.renderer.RenderType;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(VanillaSingleSubLevelRenderData.class)
public abstract class MinimalCartTopMixin {
    /**
     * Gives the handler the sub-level this render data draws, which is needed to look up its skin.
     */
    @Shadow private ClientSubLevel subLevel;

    @Inject(method = "renderSingleBlock", at = @At("HEAD"), cancellable = true)
    private void coasterSkins$hideTop(
            final RenderType layer, final VertexConsumer buffer, final Matrix4f modelView,
            final double cameraX, final double cameraY, final double cameraZ, final CallbackInfo ci) {
            // Cancelling at the head skips the whole block for this render layer, so the cart's
            // blocks are not drawn in that layer.
            if (CoasterSkinClient.hasModel(CoasterSkinClient.bearingModelFor(this.subLevel))) {
                ci.cancel();
            }
    }
}
