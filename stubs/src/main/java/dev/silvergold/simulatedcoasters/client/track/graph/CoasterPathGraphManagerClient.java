// Stand-in for Simulated Coasters' client track graph: the stand-in has no tracks.
package dev.silvergold.simulatedcoasters.client.track.graph;

import net.minecraft.client.multiplayer.ClientLevel;

public final class CoasterPathGraphManagerClient {
    private CoasterPathGraphManagerClient() {
    }

    public static CoasterPathGraphManagerClient get(ClientLevel level) {
        return null;
    }
}
