/*
 * Lists the colour variants of the classic coaster skin, maps stored ids back to them, and builds
 * model locations for each part, adding a suffix for the non-default variant.
 */
package solnerio.coaster.skins.skin;

import solnerio.coaster.skins.CreateCoasterSkins;

import net.minecraft.resources.ResourceLocation;

public enum ClassicLivery {

    CLASSIC("classic"),

    ANTARCTICA("antarctica");

    private final String id;

    ClassicLivery(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    /**
     * Linear scan over the constants; a null or unknown id returns null, since equals with null is
     * false.
     */
    public static ClassicLivery find(String id) {
        for (ClassicLivery livery : values()) {
            if (livery.id.equals(id)) {
                return livery;
            }
        }
        return null;
    }

    /**
     * Turns any unrecognised id into CLASSIC, so callers never get null.
     */
    public static ClassicLivery resolve(String id) {
        ClassicLivery livery = find(id);
        return livery == null ? CLASSIC : livery;
    }

    /**
     * For example, part "cart" on ANTARCTICA gives
     * coaster/classic_coaster/sc_classic_coaster_cart_antarctica; on CLASSIC the same path without
     * the suffix.
     */
    public ResourceLocation model(String part) {
        return ResourceLocation.fromNamespaceAndPath(CreateCoasterSkins.MODID,
                "coaster/classic_coaster/sc_classic_coaster_" + part
                        + (this == ANTARCTICA ? "_antarctica" : ""));
    }
}
