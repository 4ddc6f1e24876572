// Stand-in for Minecraft's client: the client level and player, the open screen and the render helpers.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    public HitResult hitResult;
    public final Options options = new Options();
    public final Font font = new Font();
    private final ResourceManager resourceManager = new ResourceManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    /**
     * This always gives a partial tick of 1.0 and ignores the argument, whereas Minecraft's timer
     * gives the elapsed fraction of the current tick.
     */
    private final DeltaTracker timer = ignored -> 1.0F;
    private ClientPacketListener connection;

    public static Minecraft getInstance() { return INSTANCE; }
    public ResourceManager getResourceManager() { return resourceManager; }
    public RenderBuffers renderBuffers() { return renderBuffers; }
    public BlockRenderDispatcher getBlockRenderer() { return blockRenderer; }
    public DeltaTracker getTimer() { return timer; }
    public ClientPacketListener getConnection() { return connection; }
    public void setConnection(ClientPacketListener connection) { this.connection = connection; }

    /** Opens a screen at the stand-in window size of 400 x 240 scaled pixels. */
    public void setScreen(Screen next) {
        // Unlike Minecraft, the old screen gets no removed call.
        screen = next;
        if (next != null) next.init(this, 400, 240);
    }
}
