/*
 * Item whose main-hand use on a coaster cart opens the cart skin selector for that player. useOn
 * first looks for a cart sub-level at the clicked block, then falls back to the sub-level that
 * holds a clicked platform support block. It passes unless CartSkinTargets.isCart accepts the
 * result. Only the server side sends the selector, but both sides report success.
 */
package solnerio.coaster.skins.item;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartResolve;

import solnerio.coaster.skins.CreateCoasterSkins;
import solnerio.coaster.skins.network.CartSkinNetwork;
import solnerio.coaster.skins.skin.CartSkinTargets;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public final class ScrewDriverItem extends Item {
    public ScrewDriverItem(final Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(final UseOnContext context) {
        // Off-hand uses and uses without a player pass, so the selector opens at most once per
        // click.
        if (context.getHand() != InteractionHand.MAIN_HAND || context.getPlayer() == null) {
            return InteractionResult.PASS;
        }
        final Level level = context.getLevel();
        SubLevel target = CoasterCartResolve.findCartSubLevelAt(level, context.getClickedPos());
        // A clicked platform support resolves to the cart sub-level that contains it.
        if (target == null && level.getBlockState(context.getClickedPos())
                .is(CreateCoasterSkins.PLATFORM_SUPPORT.get())) {
            final SubLevel support = Sable.HELPER.getContaining(level, context.getClickedPos());
            if (CartSkinTargets.isCart(support)) {
                target = support;
            }
        }
        // Passing lets other interactions handle clicks that did not resolve to a cart.
        if (!CartSkinTargets.isCart(target)) {
            return InteractionResult.PASS;
        }
        // The client also reaches this point but only reports success; the selector is opened by
        // the server for the ServerPlayer.
        if (!level.isClientSide()
                && target instanceof ServerSubLevel serverCart
                && context.getPlayer() instanceof ServerPlayer player) {
            CartSkinNetwork.openSelector(player, serverCart);
        }
        // sidedSuccess gives SUCCESS on the client, which swings the arm, and CONSUME on the
        // server.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
