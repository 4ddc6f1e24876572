// Stand-in for Minecraft's GsonHelper: typed JSON member lookups that fail with JsonSyntaxException.
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public final class GsonHelper {
    private GsonHelper() {
    }

    private static JsonElement member(JsonObject object, String name) {
        JsonElement element = object.get(name);
        if (element == null) throw new JsonSyntaxException("Missing " + name);
        return element;
    }

    public static String getAsString(JsonObject object, String name) {
        JsonElement element = member(object, name);
        if (!element.isJsonPrimitive()) throw new JsonSyntaxException("Expected " + name + " to be a string");
        return element.getAsString();
    }

    public static JsonArray getAsJsonArray(JsonObject object, String name) {
        JsonElement element = member(object, name);
        if (!element.isJsonArray()) throw new JsonSyntaxException("Expected " + name + " to be a JsonArray");
        return element.getAsJsonArray();
    }

    public static JsonObject getAsJsonObject(JsonObject object, String name) {
        JsonElement element = member(object, name);
        if (!element.isJsonObject()) throw new JsonSyntaxException("Expected " + name + " to be a JsonObject");
        return element.getAsJsonObject();
    }

    public static float getAsFloat(JsonObject object, String name) {
        JsonElement element = member(object, name);
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) throw new JsonSyntaxException("Expected " + name + " to be a Float");
        return element.getAsFloat();
    }

    public static boolean getAsBoolean(JsonObject object, String name, boolean fallback) {
        if (!object.has(name)) return fallback;
        JsonElement element = object.get(name);
        // Only JSON booleans pass here, whereas Minecraft's GsonHelper accepts any primitive, so a
        // string such as "true" is read there.
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isBoolean()) throw new JsonSyntaxException("Expected " + name + " to be a Boolean");
        return element.getAsBoolean();
    }
}
