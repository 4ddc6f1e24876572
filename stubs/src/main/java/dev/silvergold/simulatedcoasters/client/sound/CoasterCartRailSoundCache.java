// Stand-in for Simulated Coasters' rail sound cache: the stand-in has no open path ends.
package dev.silvergold.simulatedcoasters.client.sound;

import java.util.Set;

public final class CoasterCartRailSoundCache {
    private CoasterCartRailSoundCache() {
    }

    public static Set<Object> openPathEndRefs() {
        return Set.of();
    }
}
