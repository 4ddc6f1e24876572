/*
 * Alters the cart wheel-axis renderer through two hooks on renderCell. The first skips the whole
 * cell for ski-skinned carts that have a bearing model. The second replaces the BakedModel handed
 * to renderOneAxis with whatever wheelModelFor returns for that sub-level and the original model.
 */
package solnerio.coaster.skins.client.mixin;

import com.llamalad7.mixinextras.sugar.Local;

import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.silvergold.simulatedcoasters.client.cart.CoasterCartWheelAxisRenderer;

import solnerio.coaster.skins.client.CoasterSkinClient;
import solnerio.coaster.skins.skin.SkinCatalog;
import solnerio.coaster.skins.skin.SkinDefinition;

import net.minecraft.client.resources.model.BakedModel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CoasterCartWheelAxisRenderer.class)
public abstract class MinimalCartWheelsMixin {
    @Inject(method = "renderCell", at = @At("HEAD"), cancellable = true)
    private static void coasterSkins$hideSkiWheels(final CallbackInfo ci,
                                                   @Local(argsOnly = true) final SubLevel sub) {
        final SkinDefinition skin = CoasterSkinClient.skinFor(sub);
        // Uses the same ski test as the bottom-slice hook, so a ski cart with a bearing model gets
        // neither the default bottom nor the default wheels.
        if (skin == SkinCatalog.SKI && CoasterSkinClient.hasModel(skin.bearingModel())) {
            ci.cancel();
        }
    }

    /**
     * Matches the renderOneAxis call inside renderCell by its full descriptor. Index 4 is the
     * fifth argument, the BakedModel after PoseStack, ModelBlockRenderer, MultiBufferSource and
     * BlockState.
     */
    @ModifyArg(
            method = "renderCell",
            at = @At(
                    value = "INVOKE",
                    target =
                            "Ldev/silvergold/simulatedcoasters/client/cart/CoasterCartWheelAxisRenderer;renderOneAxis("
                                    + "Lcom/mojang/blaze3d/vertex/PoseStack;"
                                    + "Lnet/minecraft/client/renderer/block/ModelBlockRenderer;"
                                    + "Lnet/minecraft/client/renderer/MultiBufferSource;"
                                    + "Lnet/minecraft/world/level/block/state/BlockState;"
                                    + "Lnet/minecraft/client/resources/model/BakedModel;"
                                    + "FFFI"
                                    + "Lnet/minecraft/util/RandomSource;"
                                    + "Lnet/minecraft/world/phys/Vec3;"
                                    + "FFF"
                                    + "Lorg/joml/Quaternionf;"
                                    + "ZDFFF)V"),
            index = 4)
    private static BakedModel coasterSkins$wheelModel(final BakedModel model,
                                                      @Local(argsOnly = true) final SubLevel sub) {
        // wheelModelFor gets the sub-level and the model renderCell was about to pass, and its
        // result is what renderOneAxis draws.
        return CoasterSkinClient.wheelModelFor(sub, model);
    }
}
