// Stand-in for Minecraft's BuiltInRegistries: the live block, item and creative-tab registries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    /**
     * These start empty here; Minecraft's registries already hold every vanilla entry.
     */
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK);
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = new Registry<>(Registries.CREATIVE_MODE_TAB);

    private BuiltInRegistries() {
    }

    @SuppressWarnings("unchecked")
    public static <T> Registry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        if (key.equals(Registries.BLOCK)) return (Registry<T>) BLOCK;
        if (key.equals(Registries.ITEM)) return (Registry<T>) ITEM;
        if (key.equals(Registries.CREATIVE_MODE_TAB)) return (Registry<T>) CREATIVE_MODE_TAB;
        throw new IllegalArgumentException("No registry " + key);
    }
}
