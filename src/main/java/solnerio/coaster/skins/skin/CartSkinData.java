/*
 * Keeps a cart's skin choices as keys in the sub-level's user data tag: skin id, classic seated
 * and dual flags, classic livery and reversed facing. Getters treat a null tag or a missing key as
 * the default (native skin, classic livery, false). Setters remove the key instead of writing a
 * default. The ServerSubLevel overloads create a tag on demand and store null once it is empty, so
 * a cart with only default settings carries no user data. The CompoundTag overloads edit a tag the
 * caller already holds and need it non-null.
 */
package solnerio.coaster.skins.skin;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

public final class CartSkinData {

    private static final String FACING_KEY = "create_coaster_skins:reversed";

    private static final String SKIN_KEY = "create_coaster_skins:skin";

    private static final String SEATED_KEY = "create_coaster_skins:classic_seated";

    private static final String DUAL_KEY = "create_coaster_skins:classic_dual";

    private static final String LIVERY_KEY = "create_coaster_skins:classic_livery";

    public static ClassicLivery livery(ServerSubLevel cart) {
        return livery(cart.getUserDataTag());
    }

    static ClassicLivery livery(CompoundTag root) {
        // A null tag, a missing key or an unknown id all resolve to CLASSIC.
        return ClassicLivery.resolve(root == null ? null : root.getString(LIVERY_KEY));
    }

    static void setLivery(CompoundTag root, ClassicLivery livery) {
        // CLASSIC is the default, so it is stored as the absence of the key.
        if (livery == ClassicLivery.CLASSIC) {
            root.remove(LIVERY_KEY);
        } else {
            root.putString(LIVERY_KEY, livery.id());
        }
    }

    public static void setLivery(ServerSubLevel cart, ClassicLivery livery) {
        CompoundTag root = cart.getUserDataTag();
        if (root == null) {
            root = new CompoundTag();
        }
        setLivery(root, livery);
        // Empty tags are cleared to null rather than kept as empty compounds.
        cart.setUserDataTag(root.isEmpty() ? null : root);
    }

    private CartSkinData() {
    }

    public static boolean reversed(ServerSubLevel cart) {
        return reversed(cart.getUserDataTag());
    }

    static boolean reversed(CompoundTag root) {
        // getBoolean reads false for a missing key, so absent and false mean the same.
        return root != null && root.getBoolean(FACING_KEY);
    }

    static void setReversed(CompoundTag root, boolean value) {
        if (value) {
            root.putBoolean(FACING_KEY, true);
        } else {
            root.remove(FACING_KEY);
        }
    }

    public static void setReversed(ServerSubLevel cart, boolean value) {
        CompoundTag root = cart.getUserDataTag();
        if (root == null) {
            root = new CompoundTag();
        }
        setReversed(root, value);
        cart.setUserDataTag(root.isEmpty() ? null : root);
    }

    /**
     * Mirrors exactly these five keys from source into target, copying each tag value so the carts
     * share no tag objects. A key missing from source, or a null source, is removed from target.
     * Target's other keys are left alone.
     */
    public static void copySettings(CompoundTag source, CompoundTag target) {
        for (String key : new String[]{SKIN_KEY, SEATED_KEY, DUAL_KEY, LIVERY_KEY, FACING_KEY}) {
            if (source != null && source.contains(key)) {
                target.put(key, source.get(key).copy());
            } else {
                target.remove(key);
            }
        }
    }

    public static boolean dual(ServerSubLevel cart) {
        return dual(cart.getUserDataTag());
    }

    static boolean dual(CompoundTag root) {
        return root != null && root.getBoolean(DUAL_KEY);
    }

    static void setDual(CompoundTag root, boolean dual) {
        if (dual) {
            root.putBoolean(DUAL_KEY, true);
        } else {
            root.remove(DUAL_KEY);
        }
    }

    public static void setDual(ServerSubLevel cart, boolean dual) {
        CompoundTag root = cart.getUserDataTag();
        if (root == null) {
            root = new CompoundTag();
        }
        setDual(root, dual);
        cart.setUserDataTag(root.isEmpty() ? null : root);
    }

    public static boolean seated(ServerSubLevel cart) {
        return seated(cart.getUserDataTag());
    }

    static boolean seated(CompoundTag root) {
        return root != null && root.getBoolean(SEATED_KEY);
    }

    public static void setSeated(ServerSubLevel cart, boolean enabled) {
        CompoundTag root = cart.getUserDataTag();
        if (root == null) {
            root = new CompoundTag();
        }
        setSeated(root, enabled);
        cart.setUserDataTag(root.isEmpty() ? null : root);
    }

    static void setSeated(CompoundTag root, boolean enabled) {
        if (enabled) {
            root.putBoolean(SEATED_KEY, true);
        } else {
            root.remove(SEATED_KEY);
        }
    }

    public static SkinDefinition get(ServerSubLevel cart) {
        CompoundTag root = cart.getUserDataTag();
        // Only a string tag counts; a key of another type or an id the catalog doesn't know gives
        // NATIVE.
        return root != null && root.contains(SKIN_KEY, Tag.TAG_STRING)
                ? SkinCatalog.resolve(root.getString(SKIN_KEY))
                : SkinCatalog.NATIVE;
    }

    public static void set(ServerSubLevel cart, SkinDefinition skin) {
        CompoundTag root = cart.getUserDataTag();
        if (root == null) {
            root = new CompoundTag();
        }
        // Compared by identity with the catalog constant, which works because resolve always
        // returns catalog instances.
        if (skin == SkinCatalog.NATIVE) {
            root.remove(SKIN_KEY);
        } else {
            // Stores the full namespaced id so SkinCatalog.resolve can parse it back.
            root.putString(SKIN_KEY, skin.id().toString());
        }
        cart.setUserDataTag(root.isEmpty() ? null : root);
    }
}
