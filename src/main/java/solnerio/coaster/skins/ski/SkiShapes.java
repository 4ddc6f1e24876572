/*
 * Provides collision shapes for ski collider cells, keyed "side,segment" with side -1 or 1 and
 * segment -1 to 1. The normal shapes are loaded once from a JSON resource when the class
 * initializes. Reversed shapes are derived from them by taking the opposite side's mirrored
 * segment and rotating it half a turn. The class also holds the bearing's top-slab shape and two
 * friction constants.
 */
package solnerio.coaster.skins.ski;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class SkiShapes {
    /**
     * Occupies the top quarter of the block, from y 0.75 to 1.
     */
    public static final VoxelShape BEARING = Shapes.box(0.0D, 0.75D, 0.0D, 1.0D, 1.0D, 1.0D);

    public static final double NORMAL_FRICTION = 0.05D;

    public static final double SOUL_FRICTION = 0.35D;

    /**
     * This field must stay declared before REVERSED, because static fields initialize in order and
     * reversed() reads CELLS through shape().
     */
    public static final Map<String, VoxelShape> CELLS = load();

    private static final Map<String, VoxelShape> REVERSED = reversed();

    private SkiShapes() {
    }

    /**
     * Builds the lookup key from the side sign and segment, so right = true with segment -1 gives
     * "1,-1". Reversed lookups go to the derived map.
     */
    public static VoxelShape shape(boolean right, int segment, boolean reversed) {
        return reversed ? REVERSED.get((right ? 1 : -1) + "," + segment) : shape(right, segment);
    }

    // Reversed shapes are the opposite side's cells rotated 180 degrees around the block center.
    private static Map<String, VoxelShape> reversed() {
        var result = new HashMap<String, VoxelShape>();

        for (boolean right : new boolean[] {false, true}) {
            for (int segment = -1; segment <= 1; segment++) {
                var shape = Shapes.empty();
                // Each box is rotated around the center on x and z while y is kept, so x 0.1 to
                // 0.3 becomes 0.7 to 0.9. For example, right segment 1 is built from left segment
                // -1.
                for (var box : shape(!right, -segment).toAabbs()) {
                    shape = Shapes.or(
                        shape,
                        Shapes.box(
                            1.0D - box.maxX,
                            box.minY,
                            1.0D - box.maxZ,
                            1.0D - box.minX,
                            box.maxY,
                            1.0D - box.minZ
                        )
                    );
                }

                result.put((right ? 1 : -1) + "," + segment, shape.optimize());
            }
        }

        return Map.copyOf(result);
    }

    public static VoxelShape shape(boolean right, int segment) {
        // Returns null for any key that is not in the resource.
        return CELLS.get((right ? 1 : -1) + "," + segment);
    }

    private static Map<String, VoxelShape> load() {
        // The resource is read from the classpath. A missing stream or any parse failure surfaces
        // as an IllegalStateException, which fails class initialization.
        try (var stream = SkiShapes.class.getResourceAsStream("/data/create_coaster_skins/ski_collision.json")) {
            if (stream == null) {
                throw new IllegalStateException("Missing ski collision resource");
            }

            JsonObject json = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            Map<String, VoxelShape> cells = new HashMap<>();

            for (var cell : json.entrySet()) {
                VoxelShape shape = Shapes.empty();
                // Each cell holds an array of six-number boxes, in the order minX, minY, minZ,
                // maxX, maxY, maxZ. These are unioned, and the result is optimized once per cell.
                for (JsonElement boxElement : cell.getValue().getAsJsonArray()) {
                    var box = boxElement.getAsJsonArray();
                    shape = Shapes.or(
                        shape,
                        Shapes.box(
                            box.get(0).getAsDouble(),
                            box.get(1).getAsDouble(),
                            box.get(2).getAsDouble(),
                            box.get(3).getAsDouble(),
                            box.get(4).getAsDouble(),
                            box.get(5).getAsDouble()
                        )
                    );
                }

                cells.put(cell.getKey(), shape.optimize());
            }

            return Map.copyOf(cells);
        } catch (Exception exception) {
            throw new IllegalStateException("Invalid ski collision resource", exception);
        }
    }
}
