// Stand-in for Sable's notice that a sub-level was added to a server level.
package dev.ryanhcode.sable.neoforge.event;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import net.neoforged.bus.api.Event;

public class ForgeSableSubLevelAddedEvent extends Event {
    private final ServerSubLevel subLevel;

    public ForgeSableSubLevelAddedEvent(ServerSubLevel subLevel) {
        this.subLevel = subLevel;
    }

    public ServerSubLevel getSubLevel() {
        return subLevel;
    }
}
