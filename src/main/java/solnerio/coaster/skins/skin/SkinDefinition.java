/*
 * Immutable description of one cart skin: its id, display name and model locations for bearing,
 * underbody and wheel, with null for any part the skin doesn't define.
 */
package solnerio.coaster.skins.skin;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public record SkinDefinition(
        ResourceLocation id,
        Component name,
        @Nullable ResourceLocation bearingModel,
        @Nullable ResourceLocation underbodyModel,
        @Nullable ResourceLocation wheelModel
) {
}
