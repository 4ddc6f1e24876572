/*
 * Wraps the linkCarts call inside CoasterCartTrainLinkConstraint.tryLinkFromItemSelection so that
 * a successful link is followed by a skin copy from the source cart to the placed cart through
 * LinkedCartSkins.copy. The wrapped call always runs first with the original arguments, and its
 * result is returned unchanged, so the skin copy never alters whether linking succeeded. The
 * player argument of the outer method is captured only to report a failed copy.
 */
package solnerio.coaster.skins.integration;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartTrainLinkConstraint;

import solnerio.coaster.skins.skin.LinkedCartSkins;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(CoasterCartTrainLinkConstraint.class)
public abstract class LinkedCartSkinMixin {
    @WrapOperation(
            method = "tryLinkFromItemSelection(Lnet/minecraft/server/level/ServerLevel;Ldev/ryanhcode/sable/sublevel/ServerSubLevel;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/server/level/ServerPlayer;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Ldev/silvergold/simulatedcoasters/track/cart/CoasterCartTrainLinkConstraint;linkCarts(Lnet/minecraft/server/level/ServerLevel;Ldev/ryanhcode/sable/sublevel/ServerSubLevel;Ldev/ryanhcode/sable/sublevel/ServerSubLevel;)Z"))
    private static boolean coasterSkins$inherit(
            final ServerLevel level,
            final ServerSubLevel source,
            final ServerSubLevel placed,
            final Operation<Boolean> original,
            @Local(argsOnly = true) final ServerPlayer player) {
        // After a successful link the new cart inherits the source cart's skin; the player is told if that fails.
        final boolean linked = original.call(level, source, placed);
        // Short-circuiting means the copy is attempted only after a successful link. The message
        // is sent only when the copy returns false and a player is present.
        if (linked
                && !LinkedCartSkins.copy(source, placed)
                && player != null) {
            // Passing true shows the translated text above the hotbar rather than in chat.
            player.displayClientMessage(
                    Component.translatable("message.create_coaster_skins.copy_obstructed"), true);
        }
        // The link result passes through even when the copy fails.
        return linked;
    }
}
