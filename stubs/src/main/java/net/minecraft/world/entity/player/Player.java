// Stand-in for Minecraft's Player: eye height, spectator state, getting off by sneaking and the messages shown to it.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    /** Messages shown to this player, "[action bar] text" or "[chat] text", for the host to print. */
    public final List<String> messages = new ArrayList<>();
    private boolean spectator;

    protected Player(Level level) {
        super(level);
    }

    @Override public float getEyeHeight() { return 1.62F; }
    @Override protected float getBbHeight() { return 1.8F; }
    public boolean isSpectator() { return spectator; }
    public void setSpectator(boolean spectator) { this.spectator = spectator; }
    /** A sneaking rider gets off on the server's tick. */
    @Override public void tick() { if (!level.isClientSide() && isPassenger() && isShiftKeyDown()) stopRiding(); }

    public void displayClientMessage(Component message, boolean actionBar) {
        messages.add((actionBar ? "[action bar] " : "[chat] ") + message.getString());
    }
}
