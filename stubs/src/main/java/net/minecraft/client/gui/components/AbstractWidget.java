// Stand-in for Minecraft's AbstractWidget: bounds, message and the active flag.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    public boolean active = true;
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    private Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public Component getMessage() { return message; }
    public void setMessage(Component message) { this.message = message; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }

    /** A click: does nothing on an inactive widget. */
    public void onClick() {
        // Minecraft checks both active and visible in mouseClicked before onClick, but this stub
        // has no visible flag and checks only active.
        if (active) onPress();
    }

    protected abstract void onPress();

    @Override
    public String toString() {
        return getClass().getSimpleName() + " \"" + message.getString() + "\" " + (active ? "active" : "inactive")
                + " at " + x + "," + y + " size " + width + "x" + height;
    }
}
