/*
 * Client handlers for the two skin payloads. OpenSelector stores the cart's skin, seated, dual,
 * livery and facing values in ClientSkinState under the current dimension, then refreshes the
 * bearing render mask and opens the selector screen. SyncSkins applies its state to
 * ClientSkinState. It refreshes the mask and updates an open selector only when the payload names
 * the current dimension.
 */
package solnerio.coaster.skins.client;

import solnerio.coaster.skins.network.CartSkinNetwork;
import solnerio.coaster.skins.skin.ClassicLivery;
import solnerio.coaster.skins.skin.SkinCatalog;
import solnerio.coaster.skins.skin.SkinDefinition;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class ClientSkinPackets {
    private ClientSkinPackets() {
    }

    public static void open(CartSkinNetwork.OpenSelector payload) {
        Minecraft minecraft = Minecraft.getInstance();
        // State is keyed by the current level's dimension, so the payload is dropped while no
        // level is loaded.
        if (minecraft.level == null) {
            return;
        }
        SkinDefinition current = SkinCatalog.resolve(payload.currentSkin());
        ClientSkinState.put(minecraft.level.dimension(), payload.cartId(), current, payload.seated(),
                payload.dual(), ClassicLivery.resolve(payload.livery()));
        ClientSkinState.setFacing(minecraft.level.dimension(), payload.cartId(), payload.reversed());
        CartBearingRenderMask.refresh(minecraft.level);
        minecraft.setScreen(new CoasterSkinScreen(payload.cartId(), current, payload.seated(), payload.dual(),
                ClassicLivery.resolve(payload.livery())));
    }

    public static void sync(CartSkinNetwork.SyncSkins payload) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientSkinState.apply(payload);
        if (minecraft.level != null && minecraft.level.dimension().equals(payload.dimension())) {
            CartBearingRenderMask.refresh(minecraft.level);
        }
        if (minecraft.level != null && minecraft.level.dimension().equals(payload.dimension())
                && minecraft.screen instanceof CoasterSkinScreen screen) {
            // The screen gets values re-read from ClientSkinState after apply, for its own cart
            // id.
            screen.updateCurrent(ClientSkinState.get(payload.dimension(), screen.cartId()),
                    ClientSkinState.seated(payload.dimension(), screen.cartId()),
                    ClientSkinState.dual(payload.dimension(), screen.cartId()),
                    ClientSkinState.livery(payload.dimension(), screen.cartId()));
        }
    }
}
