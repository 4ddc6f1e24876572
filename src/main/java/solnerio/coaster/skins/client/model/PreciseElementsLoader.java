/*
 * Builds an ElementsModel from a separate model file that the wrapper names in its "geometry"
 * string. read opens that resource through the client resource manager and passes the parsed JSON
 * object to parseElements. It then logs element and face totals, and rethrows IO or argument
 * failures as a JsonParseException that names the resource. parseElements lets the supplied
 * context deserialize each rendered element with its "rotation" removed, then rebuilds the element
 * around a rotation built straight from the JSON values.
 */
package solnerio.coaster.skins.client.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BlockElement;
import net.minecraft.client.renderer.block.model.BlockElementRotation;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.neoforged.neoforge.client.model.ElementsModel;
import net.neoforged.neoforge.client.model.geometry.IGeometryLoader;

import org.joml.Vector3f;

/** Loads cart geometry from a referenced model file, keeping element rotation angles as written. */
public final class PreciseElementsLoader implements IGeometryLoader<ElementsModel> {
    /**
     * The loader keeps no state, so this single instance serves every read; the private
     * constructor prevents others.
     */
    public static final PreciseElementsLoader INSTANCE = new PreciseElementsLoader();

    private PreciseElementsLoader() {
    }

    @Override
    public ElementsModel read(final JsonObject wrapper, final JsonDeserializationContext context) {
        // "geometry" is required, and GsonHelper throws if it is missing or not a string.
        final ResourceLocation source = ResourceLocation.parse(GsonHelper.getAsString(wrapper, "geometry"));
        // try-with-resources closes the reader on both the success and the failure paths.
        try (BufferedReader reader = Minecraft.getInstance().getResourceManager().openAsReader(source)) {
            // The referenced file must hold a top-level JSON object; its "elements" array supplies
            // the parts.
            final List<BlockElement> elements = parseElements(JsonParser.parseReader(reader).getAsJsonObject(), context);
            LogUtils.getLogger().info(
                    "Loaded precise carriage geometry {}: {} elements, {} faces",
                    source,
                    elements.size(),
                    elements.stream().mapToInt(element -> element.faces.size()).sum());
            return new ElementsModel(elements);
        } catch (final IOException | IllegalArgumentException exception) {
            throw new JsonParseException("Cannot load precise carriage geometry " + source, exception);
        }
    }

    /**
     * Parses Minecraft's element syntax, but applies the rotation itself so that arbitrary angles are
     * kept instead of being limited to the vanilla steps.
     */
    public static List<BlockElement> parseElements(final JsonObject geometry, final JsonDeserializationContext context) {
        final List<BlockElement> elements = new ArrayList<>();
        // The "elements" array is required; an empty array yields an empty model rather than an
        // error.
        for (final JsonElement entry : GsonHelper.getAsJsonArray(geometry, "elements")) {
            final JsonObject original = entry.getAsJsonObject();
            // "render" defaults to true, so only an explicit false drops an element.
            if (!GsonHelper.getAsBoolean(original, "render", true)) {
                continue;
            }
            // The deep copy leaves the original untouched, because its "rotation" is still read
            // below; the stripped copy keeps the standard deserializer from judging the angle.
            final JsonObject unrotated = original.deepCopy();
            unrotated.remove("rotation");
            BlockElement element = context.deserialize(unrotated, BlockElement.class);
            if (original.has("rotation")) {
                final JsonObject rotation = GsonHelper.getAsJsonObject(original, "rotation");
                final JsonArray origin = GsonHelper.getAsJsonArray(rotation, "origin");
                // A pivot with two or four coordinates is rejected here, before any index is read.
                if (origin.size() != 3) {
                    throw new JsonParseException("Rotation origin must have three coordinates");
                }
                final Vector3f pivot = new Vector3f(
                        origin.get(0).getAsFloat(),
                        origin.get(1).getAsFloat(),
                        origin.get(2).getAsFloat());
                final Direction.Axis axis = Direction.Axis.byName(GsonHelper.getAsString(rotation, "axis"));
                final float angle = GsonHelper.getAsFloat(rotation, "angle");
                final boolean rescale = GsonHelper.getAsBoolean(rotation, "rescale", false);
                // Axis.byName returns null for a name that is not an axis, so that case is caught
                // together with non-finite pivot or angle values.
                if (axis == null || !pivot.isFinite() || !Float.isFinite(angle)) {
                    throw new JsonParseException("Invalid precise element rotation");
                }
                // Rescaling is allowed only for 0, ±22.5 and ±45 degrees: an angle of -45 with
                // rescale passes, while 30 with rescale throws.
                if (rescale && angle != 0.0F && Math.abs(angle) != 22.5F && Math.abs(angle) != 45.0F) {
                    throw new JsonParseException("Rescale is unsupported for arbitrary element angles");
                }
                // The pivot is mutated from 0–16 model units into block units, so an origin of [8,
                // 8, 8] becomes (0.5, 0.5, 0.5).
                final BlockElementRotation preciseRotation = new BlockElementRotation(
                        pivot.mul(1.0F / 16.0F), axis, angle, rescale);
                // The rotation can only be set through the constructor, so the element is rebuilt,
                // reusing every other field from the deserialized one.
                element = new BlockElement(
                        element.from,
                        element.to,
                        element.faces,
                        preciseRotation,
                        element.shade,
                        element.getFaceData());
            }
            elements.add(element);
        }
        // The returned list is unmodifiable.
        return List.copyOf(elements);
    }
}
