// Stand-in for Simulated Coasters' blocks: the coaster cart block (the bearing) and its item.
package dev.silvergold.simulatedcoasters;

import dev.silvergold.simulatedcoasters.track.cart.CoasterCartBlock;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class SimulatedCoastersBlocks {
    public static final DeferredHolder<Block, CoasterCartBlock> COASTER_CART_BLOCK =
            DeferredHolder.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath(SimulatedCoasters.MODID, "coaster_cart"));
    public static final DeferredHolder<Item, BlockItem> COASTER_CART_ITEM =
            DeferredHolder.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath(SimulatedCoasters.MODID, "coaster_cart"));

    static {
        CoasterCartBlock block = BuiltInRegistries.BLOCK.register(COASTER_CART_BLOCK.getId(), new CoasterCartBlock(BlockBehaviour.Properties.of().noOcclusion()));
        COASTER_CART_BLOCK.bind(block);
        COASTER_CART_ITEM.bind(BuiltInRegistries.ITEM.register(COASTER_CART_ITEM.getId(), new BlockItem(block, new Item.Properties())));
    }

    private SimulatedCoastersBlocks() {
    }
}
