/*
 * Keeps client-side caches, per dimension and per cart id, of each cart's skin, seated flag, dual
 * flag, livery and facing, as sent by the server. apply takes a sync message. On a full sync it
 * first clears that dimension, then writes every listed cart through put and setFacing. Those all
 * go through setValue, which stores only values that differ from a default and drops entries
 * otherwise, so the getters fall back to those defaults for carts with no entry. All state is in
 * static, unsynchronized maps shared by every caller.
 */
package solnerio.coaster.skins.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import solnerio.coaster.skins.network.CartSkinNetwork;
import solnerio.coaster.skins.skin.ClassicLivery;
import solnerio.coaster.skins.skin.SkinCatalog;
import solnerio.coaster.skins.skin.SkinDefinition;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** Client-side key→skin cache synced from the server. */
public final class ClientSkinState {
    private static final Map<ResourceKey<Level>, Map<UUID, SkinDefinition>> SKINS = new HashMap<>();
    private static final Map<ResourceKey<Level>, Map<UUID, Boolean>> SEATED = new HashMap<>();
    private static final Map<ResourceKey<Level>, Map<UUID, Boolean>> FACING = new HashMap<>();
    /**
     * Reads use an immutable empty map as the fallback, so a lookup never creates a dimension map;
     * a missing cart reads as not reversed.
     */
    public static boolean reversed(ResourceKey<Level> d, UUID id) {
        return FACING.getOrDefault(d, Map.of()).getOrDefault(id, false);
    }
    private static final Map<ResourceKey<Level>, Map<UUID, Boolean>> DUAL = new HashMap<>();
    private static final Map<ResourceKey<Level>, Map<UUID, ClassicLivery>> LIVERY = new HashMap<>();
    public static ClassicLivery livery(ResourceKey<Level> d, UUID id) {
        return LIVERY.getOrDefault(d, Map.of()).getOrDefault(id, ClassicLivery.CLASSIC);
    }

    private ClientSkinState() {}

    public static void setFacing(ResourceKey<Level> d, UUID id, boolean reversed) {
        setValue(FACING, d, id, reversed, false);
    }

    /**
     * Stores a value only when it differs from normalValue, so the maps hold non-default carts
     * only. For example, setting seated to false for a seated cart removes its entry, and if it
     * was the dimension's last entry the whole dimension map goes too. value must be non-null,
     * since equals is called on it.
     */
    private static <T> void setValue(
            Map<ResourceKey<Level>, Map<UUID, T>> cache,
            ResourceKey<Level> dimension,
            UUID cartId,
            T value,
            T normalValue) {
        if (!value.equals(normalValue)) {
            cache.computeIfAbsent(dimension, ignored -> new HashMap<>()).put(cartId, value);
            return;
        }
        Map<UUID, T> byCart = cache.get(dimension);
        if (byCart == null) return;
        byCart.remove(cartId);
        if (byCart.isEmpty()) {
            cache.remove(dimension);
        }
    }

    /**
     * Carts without an entry, or in an unknown dimension, resolve to the native skin.
     */
    public static SkinDefinition get(ResourceKey<Level> dimension, UUID cartId) {
        return SKINS.getOrDefault(dimension, Map.of()).getOrDefault(cartId, SkinCatalog.NATIVE);
    }

    public static boolean seated(ResourceKey<Level> d, UUID id) {
        return SEATED.getOrDefault(d, Map.of()).getOrDefault(id, false);
    }

    public static boolean dual(ResourceKey<Level> d, UUID id) {
        return DUAL.getOrDefault(d, Map.of()).getOrDefault(id, false);
    }

    /**
     * A full sync clears the dimension first, so carts missing from the snapshot revert to
     * defaults. A partial sync only touches the carts it lists, and each listed cart has all five
     * values overwritten, including resets to default.
     */
    public static void apply(CartSkinNetwork.SyncSkins sync) {
        if (sync.full()) {
            clear(sync.dimension());
        }
        for (CartSkinNetwork.SkinEntry entry : sync.entries()) {
            SkinDefinition skin = SkinCatalog.resolve(entry.skinId());
            put(
                    sync.dimension(),
                    entry.cartId(),
                    skin,
                    entry.seated(),
                    entry.dual(),
                    ClassicLivery.resolve(entry.livery()));
            setFacing(sync.dimension(), entry.cartId(), entry.reversed());
        }
    }

    /**
     * Facing is not set here; apply sets it separately through setFacing.
     */
    public static void put(
            ResourceKey<Level> dimension,
            UUID cartId,
            SkinDefinition skin,
            boolean seated,
            boolean dual,
            ClassicLivery livery) {
        setValue(SKINS, dimension, cartId, skin, SkinCatalog.NATIVE);
        setValue(SEATED, dimension, cartId, seated, false);
        setValue(LIVERY, dimension, cartId, livery, ClassicLivery.CLASSIC);
        setValue(DUAL, dimension, cartId, dual, false);
    }

    public static void clear(ResourceKey<Level> dimension) {
        FACING.remove(dimension);
        SKINS.remove(dimension);
        SEATED.remove(dimension);
        DUAL.remove(dimension);
        LIVERY.remove(dimension);
    }

    public static void clearAll() {
        FACING.clear();
        SKINS.clear();
        SEATED.clear();
        DUAL.clear();
        LIVERY.clear();
    }
}
