// Stand-in for Minecraft's Language: en_us strings read from every assets/*/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static Map<String, String> strings;

    private Language() {
    }

    public static synchronized String get(String key) {
        if (strings == null) strings = load();
        return strings.getOrDefault(key, key);
    }

    public static synchronized boolean has(String key) {
        if (strings == null) strings = load();
        return strings.containsKey(key);
    }

    private static Map<String, String> load() {
        Map<String, String> loaded = new HashMap<>();
        loaded.put("gui.done", "Done");
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            // Only this one namespace is read here, plus gui.done above; Minecraft loads the lang
            // files of every namespace for the selected language.
            for (String namespace : new String[] {"create_coaster_skins"}) {
                Enumeration<URL> files = loader.getResources("assets/" + namespace + "/lang/en_us.json");
                while (files.hasMoreElements()) {
                    try (var reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                            loaded.put(entry.getKey(), entry.getValue().getAsString());
                        }
                    }
                }
            }
        } catch (java.io.IOException exception) {
            throw new IllegalStateException("Cannot read language files", exception);
        }
        return loaded;
    }
}
