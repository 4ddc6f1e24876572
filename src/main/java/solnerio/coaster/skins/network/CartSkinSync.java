package solnerio.coaster.skins.network;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;
import java.util.List;

import solnerio.coaster.skins.skin.CartSkinData;
import solnerio.coaster.skins.skin.CartSkinTargets;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** Sends cart skin state to clients as SyncSkins payloads. */
public final class CartSkinSync {
    private CartSkinSync() {
    }

    /**
     * Every player in the cart's level gets a partial sync (full = false) holding only this cart's
     * current state.
     */
    public static void broadcast(final ServerSubLevel cart) {
        PacketDistributor.sendToPlayersInDimension(cart.getLevel(), new CartSkinNetwork.SyncSkins(
                cart.getLevel().dimension(), false, List.of(entry(cart))));
    }

    /**
     * Only the requesting player is answered, with a full sync (full = true) holding every cart of
     * its level, so the client can drop carts it no longer has.
     */
    public static void sendFull(final ServerPlayer player) {
        final ServerLevel level = player.serverLevel();
        final ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        final List<CartSkinNetwork.SkinEntry> entries = new ArrayList<>();
        if (container != null) {
            for (final ServerSubLevel sub : container.getAllSubLevels()) {
                if (CartSkinTargets.isCart(sub)) entries.add(entry(sub));
            }
        }
        PacketDistributor.sendToPlayer(player, new CartSkinNetwork.SyncSkins(level.dimension(), true, entries));
    }

    private static CartSkinNetwork.SkinEntry entry(final ServerSubLevel cart) {
        return new CartSkinNetwork.SkinEntry(cart.getUniqueId(), CartSkinData.get(cart).id().toString(),
                CartSkinData.seated(cart), CartSkinData.dual(cart), CartSkinData.livery(cart).id(),
                CartSkinData.reversed(cart));
    }
}
