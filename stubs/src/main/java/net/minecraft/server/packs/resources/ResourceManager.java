// Stand-in for Minecraft's ResourceManager: reads assets/<namespace>/<path> from the class path.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import net.minecraft.resources.ResourceLocation;

public class ResourceManager {
    public BufferedReader openAsReader(ResourceLocation id) throws IOException {
        String path = "assets/" + id.getNamespace() + "/" + id.getPath();
        // Only the context class loader is searched, unlike Minecraft's resource manager, which
        // looks through its loaded resource packs.
        InputStream stream = Thread.currentThread().getContextClassLoader().getResourceAsStream(path);
        if (stream == null) throw new FileNotFoundException(id.toString());
        return new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
    }
}
