// Stand-in for Minecraft's CreativeModeTab: a titled list of items.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class CreativeModeTab {
    private final Component title;
    private final List<ItemStack> items = new ArrayList<>();

    public CreativeModeTab(Component title) {
        this.title = title;
    }

    public Component getDisplayName() { return title; }
    /**
     * Gives the live list, which is filled only by callers, unlike Minecraft, which builds a tab's
     * display items from its display generator.
     */
    public List<ItemStack> getDisplayItems() { return items; }
}
