// Stand-in for Minecraft's GuiGraphics: records the text drawn, with its position.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class GuiGraphics {
    public final List<String> lines = new ArrayList<>();

    /**
     * The colour is ignored; Minecraft draws the text in that colour.
     */
    public int drawString(Font font, Component text, int x, int y, int colour) {
        lines.add("text \"" + text.getString() + "\" at " + x + "," + y);
        return x + font.width(text);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int colour) {
        drawString(font, text, x - font.width(text) / 2, y, colour);
    }
}
