package solnerio.coaster.skins.skin;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Immutable skin entry. Any model slot may be null, as in NATIVE and SKI.
 */
public record SkinDefinition(
        ResourceLocation id,
        Component name,
        @Nullable ResourceLocation bearingModel,
        @Nullable ResourceLocation underbodyModel,
        @Nullable ResourceLocation wheelModel
) {

    @Nullable
    public ResourceLocation bearingModel() {
        return this.bearingModel;
    }

    @Nullable
    public ResourceLocation underbodyModel() {
        return this.underbodyModel;
    }

    @Nullable
    public ResourceLocation wheelModel() {
        return this.wheelModel;
    }
}
