/*
 * Defines the fixed set of cart skins, each with an id and display name plus optional bearing,
 * underbody and wheel model locations. It also resolves stored id strings back to these constants.
 * NATIVE has no models and is the fallback for any missing or unknown id, so callers can compare
 * results by identity. The dual classic model sits outside ALL and is not a skin of its own.
 */
package solnerio.coaster.skins.skin;

import java.util.List;

import solnerio.coaster.skins.CreateCoasterSkins;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public final class SkinCatalog {

    /**
     * All three models are null for the native skin.
     */
    public static final SkinDefinition NATIVE = new SkinDefinition(
            id("native"),
            Component.literal("Native"),
            null,
            null,
            null);

    public static final SkinDefinition INDUSTRIAL = new SkinDefinition(
            id("industrial"),
            Component.literal("Industrial"),
            id("coaster/industrial/sc_platform_industrial"),
            id("coaster/industrial/sc_underbody_industrial"),
            null);

    public static final SkinDefinition LOG = new SkinDefinition(
            id("log"),
            Component.literal("Log"),
            id("coaster/log/sc_log_bearing"),
            id("coaster/log/sc_log_underbody"),
            id("coaster/log/sc_log_wheel"));

    public static final SkinDefinition CLASSIC_COASTER = new SkinDefinition(
            id("classic_coaster"),
            Component.literal("Classic Coaster"),
            id("coaster/classic_coaster/sc_classic_coaster_cart"),
            id("coaster/classic_coaster/sc_classic_coaster_underbody"),
            id("coaster/classic_coaster/sc_classic_coaster_wheel"));

    /**
     * The id stays "ski" while the display name differs; stored data uses the id.
     */
    public static final SkinDefinition SKI = new SkinDefinition(
            id("ski"),
            Component.literal("Skimmer"),
            id("coaster/ski/sc_ski_cart"),
            null,
            null);

    /**
     * find scans only this list, so a skin left out of it can never be resolved from stored data.
     */
    public static final List<SkinDefinition> ALL = List.of(NATIVE, INDUSTRIAL, LOG, CLASSIC_COASTER, SKI);

    public static final ResourceLocation CLASSIC_DUAL_MODEL =
            id("coaster/classic_coaster/sc_classic_coaster_cart_dual");

    private SkinCatalog() {
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(CreateCoasterSkins.MODID, path);
    }

    /**
     * Matches the full location, namespace included.
     */
    @Nullable
    public static SkinDefinition find(ResourceLocation id) {
        for (SkinDefinition skin : ALL) {
            if (skin.id().equals(id)) {
                return skin;
            }
        }
        return null;
    }

    /**
     * A malformed string makes tryParse return null, and a bare "ski" parses into the default
     * minecraft namespace, so both fall back to NATIVE.
     */
    public static SkinDefinition resolve(@Nullable String rawId) {
        ResourceLocation id = rawId == null ? null : ResourceLocation.tryParse(rawId);
        SkinDefinition skin = id == null ? null : find(id);
        return skin == null ? NATIVE : skin;
    }
}
