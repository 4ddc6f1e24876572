/*
 * Reports whether a sub-level is a live coaster cart: non-null, not removed, and recognised by the
 * coaster mod's cart check.
 */
package solnerio.coaster.skins.skin;

import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartResolve;

public final class CartSkinTargets {

    private CartSkinTargets() {
    }

    public static boolean isCart(SubLevel sub) {
        return sub != null && !sub.isRemoved() && CoasterCartResolve.isCartSubLevel(sub);
    }
}
