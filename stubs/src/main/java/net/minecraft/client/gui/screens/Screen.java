// Stand-in for Minecraft's Screen: a title and widgets built by init, rebuilt by rebuildWidgets.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() {
    }

    protected void rebuildWidgets() {
        widgets.clear();
        init();
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    public List<AbstractWidget> widgets() { return List.copyOf(widgets); }
    public Component getTitle() { return title; }
    public boolean isPauseScreen() { return true; }

    public void onClose() {
        minecraft.setScreen(null);
    }

    /**
     * Paints nothing here; Minecraft draws the menu or in-world background.
     */
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
    }

    protected void renderBlurredBackground(float partialTicks) {
    }

    protected void renderTransparentBackground(GuiGraphics graphics) {
    }

    /**
     * Only draws the background here; Minecraft's Screen then renders each added widget too.
     */
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        renderBackground(graphics, mouseX, mouseY, partialTicks);
    }
}
