// Stand-in for Minecraft's TickRateManager: the stand-in game never freezes.
package net.minecraft.world;

public class TickRateManager {
    public boolean runsNormally() {
        return true;
    }
}
