// Stand-in for Create's items: the wrench and super glue.
package com.simibubi.create;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class AllItems {
    public static final DeferredHolder<Item, Item> WRENCH = item("wrench");
    public static final DeferredHolder<Item, Item> SUPER_GLUE = item("super_glue");

    private AllItems() {
    }

    /**
     * Registers and binds at class load, unlike Create, whose items register during NeoForge's
     * registry event.
     */
    private static DeferredHolder<Item, Item> item(String name) {
        DeferredHolder<Item, Item> holder = DeferredHolder.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("create", name));
        holder.bind(BuiltInRegistries.ITEM.register(holder.getId(), new Item(new Item.Properties().stacksTo(1))));
        return holder;
    }
}
