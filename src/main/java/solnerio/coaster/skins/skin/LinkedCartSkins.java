/*
 * Copies one cart's skin settings to another cart and rebuilds the target's attached parts to
 * match. The copy is refused, with the target unchanged, when the target cannot take the source
 * skin's parts.
 */
package solnerio.coaster.skins.skin;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import solnerio.coaster.skins.network.CartSkinSync;
import solnerio.coaster.skins.platform.PlatformSupportManager;
import solnerio.coaster.skins.seat.ClassicSeatInteraction;
import solnerio.coaster.skins.ski.SkiManager;

import net.minecraft.nbt.CompoundTag;

public final class LinkedCartSkins {

    private LinkedCartSkins() {
    }

    public static boolean copy(ServerSubLevel source, ServerSubLevel target) {
        SkinDefinition skin = CartSkinData.get(source);
        // Three refusal cases: industrial but no platform can be installed, ski but no ski parts
        // can be installed, or any non-industrial skin where the target's platform cannot be
        // removed.
        if (skin == SkinCatalog.INDUSTRIAL
                && !PlatformSupportManager.canInstall(target)
                || skin == SkinCatalog.SKI && !SkiManager.canInstall(target)
                || skin != SkinCatalog.INDUSTRIAL && !PlatformSupportManager.canRemove(target)) {
            return false;
        }

        // Seat and ski state from the target's old skin is cleared before its settings are
        // overwritten.
        ClassicSeatInteraction.eject(target);
        SkiManager.removeAll(target);
        CompoundTag data = target.getUserDataTag();
        if (data == null) {
            data = new CompoundTag();
        }
        CartSkinData.copySettings(source.getUserDataTag(), data);
        target.setUserDataTag(data.isEmpty() ? null : data);
        // Must follow copySettings, which copied the source's reversed flag; inherit recomputes it
        // from the target's own orientation.
        CartFacing.inherit(source, target);
        if (skin == SkinCatalog.INDUSTRIAL) {
            PlatformSupportManager.ensure(target);
        } else {
            PlatformSupportManager.removeAll(target);
        }
        if (skin == SkinCatalog.SKI) {
            SkiManager.ensure(target);
        }
        // Broadcast last so clients receive the finished state.
        CartSkinSync.broadcast(target);
        return true;
    }
}
