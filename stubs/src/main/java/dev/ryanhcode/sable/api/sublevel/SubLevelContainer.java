// Stand-in for Sable's per-level sub-level container.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.SubLevel;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public abstract class SubLevelContainer {
    private static final Map<Level, SubLevelContainer> CONTAINERS = new WeakHashMap<>();

    public static SubLevelContainer getContainer(Level level) {
        if (level instanceof ServerLevel server) return getContainer(server);
        if (level instanceof ClientLevel client) return getContainer(client);
        return null;
    }

    public static ServerSubLevelContainer getContainer(ServerLevel level) {
        return (ServerSubLevelContainer) CONTAINERS.computeIfAbsent(level, ignored -> new ServerSubLevelContainer(level));
    }

    public static ClientSubLevelContainer getContainer(ClientLevel level) {
        return (ClientSubLevelContainer) CONTAINERS.computeIfAbsent(level, ignored -> new ClientSubLevelContainer(level));
    }

    public abstract List<? extends SubLevel> getAllSubLevels();

    public SubLevel getSubLevel(UUID id) {
        for (SubLevel sub : getAllSubLevels()) if (sub.getUniqueId().equals(id)) return sub;
        return null;
    }
}
