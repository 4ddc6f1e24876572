// Stand-in for Minecraft's Items: air and the block items of the stand-in's vanilla blocks.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    /**
     * Air is a plain Item here, unlike Minecraft, where it is an AirItem tied to the air block.
     */
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item STONE = register("stone", new BlockItem(Blocks.STONE, new Item.Properties()));
    public static final Item SOUL_SAND = register("soul_sand", new BlockItem(Blocks.SOUL_SAND, new Item.Properties()));
    public static final Item SOUL_SOIL = register("soul_soil", new BlockItem(Blocks.SOUL_SOIL, new Item.Properties()));
    public static final Item STICK = register("stick", new Item(new Item.Properties()));

    private Items() {
    }

    private static Item register(String name, Item item) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(name), item);
    }
}
