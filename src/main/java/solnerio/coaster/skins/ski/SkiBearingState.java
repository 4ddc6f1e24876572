/*
 * Holds one shared boolean block-state property; the private constructor prevents instances.
 */
package solnerio.coaster.skins.ski;

import net.minecraft.world.level.block.state.properties.BooleanProperty;

public final class SkiBearingState {
    public static final BooleanProperty SKI = BooleanProperty.create("coaster_skins_ski");

    private SkiBearingState() {
    }
}
