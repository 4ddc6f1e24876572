// Stand-in for Sable's client container.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.multiplayer.ClientLevel;

public class ClientSubLevelContainer extends SubLevelContainer {
    private final List<ClientSubLevel> subLevels = new ArrayList<>();

    ClientSubLevelContainer(ClientLevel level) {
    }

    @Override
    public List<ClientSubLevel> getAllSubLevels() {
        return subLevels;
    }

    public void add(ClientSubLevel sub) {
        subLevels.add(sub);
    }

    public void remove(ClientSubLevel sub) {
        sub.markRemoved();
        subLevels.remove(sub);
    }
}
