// Stand-in for Simulated Coasters' mod class: its main creative tab.
package dev.silvergold.simulatedcoasters;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class SimulatedCoasters {
    public static final String MODID = "simulatedcoasters";
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN_CREATIVE_TAB =
            DeferredHolder.create(Registries.CREATIVE_MODE_TAB, ResourceLocation.fromNamespaceAndPath(MODID, "main"));

    static {
        MAIN_CREATIVE_TAB.bind(BuiltInRegistries.CREATIVE_MODE_TAB.register(MAIN_CREATIVE_TAB.getId(), new CreativeModeTab(Component.literal("Simulated Coasters"))));
    }

    private SimulatedCoasters() {
    }
}
