// Stand-in for Minecraft's model element and its JSON deserializer (vanilla rotation steps only).
package net.minecraft.client.renderer.block.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import java.lang.reflect.Type;
import java.util.EnumMap;
import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.util.GsonHelper;
import net.neoforged.neoforge.client.model.ExtraFaceData;
import org.joml.Vector3f;

public class BlockElement {
    public final Vector3f from;
    public final Vector3f to;
    public final Map<Direction, BlockElementFace> faces;
    public final BlockElementRotation rotation;
    public final boolean shade;
    private final ExtraFaceData faceData;

    public BlockElement(Vector3f from, Vector3f to, Map<Direction, BlockElementFace> faces, BlockElementRotation rotation,
            boolean shade, ExtraFaceData faceData) {
        this.from = from;
        this.to = to;
        this.faces = faces;
        this.rotation = rotation;
        this.shade = shade;
        this.faceData = faceData;
    }

    public ExtraFaceData getFaceData() {
        return faceData;
    }

    public static class Deserializer implements JsonDeserializer<BlockElement> {
        @Override
        public BlockElement deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            JsonObject object = json.getAsJsonObject();
            Vector3f from = vector(object, "from");
            Vector3f to = vector(object, "to");
            Map<Direction, BlockElementFace> faces = new EnumMap<>(Direction.class);
            JsonObject faceObject = GsonHelper.getAsJsonObject(object, "faces");
            for (Map.Entry<String, JsonElement> entry : faceObject.entrySet()) {
                Direction direction = Direction.byName(entry.getKey());
                if (direction == null) throw new JsonParseException("Unknown face: " + entry.getKey());
                JsonObject face = entry.getValue().getAsJsonObject();
                // Face uv and rotation entries are skipped here; Minecraft reads them into each
                // face.
                faces.put(direction, new BlockElementFace(face.has("cullface") ? Direction.byName(face.get("cullface").getAsString()) : null,
                        face.has("tintindex") ? face.get("tintindex").getAsInt() : -1, GsonHelper.getAsString(face, "texture")));
            }
            if (faces.isEmpty()) throw new JsonParseException("Expected between 1 and 6 unique faces, got 0");
            BlockElementRotation rotation = null;
            if (object.has("rotation")) {
                JsonObject rotationObject = GsonHelper.getAsJsonObject(object, "rotation");
                JsonArray origin = GsonHelper.getAsJsonArray(rotationObject, "origin");
                Direction.Axis axis = Direction.Axis.byName(GsonHelper.getAsString(rotationObject, "axis"));
                if (axis == null) throw new JsonParseException("Invalid rotation axis");
                float angle = GsonHelper.getAsFloat(rotationObject, "angle");
                if (angle != 0.0F && Math.abs(angle) != 22.5F && Math.abs(angle) != 45.0F) {
                    throw new JsonParseException("Invalid rotation " + angle + " found, only -45/-22.5/0/22.5/45 allowed");
                }
                // The origin length is unchecked here; Minecraft rejects an origin without exactly
                // three values.
                rotation = new BlockElementRotation(new Vector3f(origin.get(0).getAsFloat(), origin.get(1).getAsFloat(), origin.get(2).getAsFloat()).mul(1.0F / 16.0F),
                        axis, angle, GsonHelper.getAsBoolean(rotationObject, "rescale", false));
            }
            // Extra face data is always the default here; NeoForge reads it from the element's
            // JSON.
            return new BlockElement(from, to, faces, rotation, GsonHelper.getAsBoolean(object, "shade", true), ExtraFaceData.DEFAULT);
        }

        private static Vector3f vector(JsonObject object, String name) {
            JsonArray array = GsonHelper.getAsJsonArray(object, name);
            if (array.size() != 3) throw new JsonParseException("Expected 3 " + name + " values, found: " + array.size());
            Vector3f vector = new Vector3f(array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat());
            if (vector.x < -16 || vector.y < -16 || vector.z < -16 || vector.x > 32 || vector.y > 32 || vector.z > 32) {
                throw new JsonParseException("'" + name + "' specifier exceeds the allowed boundaries: " + vector);
            }
            return vector;
        }
    }
}
