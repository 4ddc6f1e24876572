// Stand-in host: model loading and baking for the registered standalone models.
package standin.host;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import dev.silvergold.simulatedcoasters.client.cart.CoasterCartWheelAxisRenderer;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.BlockElement;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.ElementsModel;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.geometry.IGeometryLoader;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.slf4j.LoggerFactory;

public final class Models {
    private static final Gson GSON = new GsonBuilder().registerTypeAdapter(BlockElement.class, new BlockElement.Deserializer()).create();
    /** The context a geometry loader reads with: it deserialises model elements. */
    public static final JsonDeserializationContext CONTEXT = new JsonDeserializationContext() {
        @Override
        public <T> T deserialize(JsonElement json, Type type) {
            return GSON.fromJson(json, type);
        }
    };

    private Models() {
    }

    /** A baked model: quads by cull face (null: never culled) and its particle sprite; prints as its id. */
    public record Baked(ResourceLocation id, Map<Direction, List<BakedQuad>> quads, TextureAtlasSprite particle) implements BakedModel {
        public Baked {
            quads = new HashMap<>(quads);
        }

        @Override
        public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) {
            return quads.getOrDefault(side, List.of());
        }

        @Override
        public TextureAtlasSprite getParticleIcon(ModelData data) {
            return particle;
        }

        @Override
        public List<RenderType> getRenderTypes(BlockState state, RandomSource random, ModelData data) {
            // A fixed value: every model reports the solid layer, ignoring any render_type its
            // JSON names, which NeoForge's real model loading honours.
            return List.of(RenderType.solid());
        }

        @Override
        public String toString() {
            return id.toString();
        }
    }

    /** Reads and bakes each model from assets/NS/models/PATH.json; a missing or unreadable one stays null. */
    public static Map<ModelResourceLocation, BakedModel> bake(Collection<ModelResourceLocation> models, Map<ResourceLocation, IGeometryLoader<?>> loaders) {
        CoasterCartWheelAxisRenderer.stockWheel = new Baked(ResourceLocation.fromNamespaceAndPath("simulatedcoasters", "stock_wheel"), Map.of(),
                new TextureAtlasSprite(new SpriteContents(MissingTextureAtlasSprite.getLocation())));
        Map<ModelResourceLocation, BakedModel> baked = new LinkedHashMap<>();
        for (ModelResourceLocation model : models) {
            ResourceLocation id = model.id();
            baked.put(model, null);
            try (BufferedReader reader = Minecraft.getInstance().getResourceManager()
                    .openAsReader(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "models/" + id.getPath() + ".json"))) {
                baked.put(model, bake(id, JsonParser.parseReader(reader).getAsJsonObject(), loaders));
            } catch (FileNotFoundException missing) {
                LoggerFactory.getLogger(Models.class).warn("Missing model file for {}", id);
            } catch (Exception exception) {
                LoggerFactory.getLogger(Models.class).error("Unable to load model {}: {}", id, exception.toString());
            }
        }
        return baked;
    }

    /**
     * Unlike vanilla model loading, a "parent" key is never followed, so elements and textures
     * come only from this one file.
     */
    private static Baked bake(ResourceLocation id, JsonObject json, Map<ResourceLocation, IGeometryLoader<?>> loaders) {
        List<BlockElement> elements = new ArrayList<>();
        if (json.has("loader")) {
            IGeometryLoader<?> loader = loaders.get(ResourceLocation.parse(json.get("loader").getAsString()));
            if (loader == null) throw new JsonParseException("Unknown loader " + json.get("loader"));
            elements.addAll(((ElementsModel) loader.read(json, CONTEXT)).getElements());
        } else if (json.has("elements")) {
            for (JsonElement element : json.getAsJsonArray("elements")) elements.add(CONTEXT.deserialize(element, BlockElement.class));
        }
        JsonObject textures = json.has("textures") ? json.getAsJsonObject("textures") : new JsonObject();
        Map<Direction, List<BakedQuad>> quads = new HashMap<>();
        for (BlockElement element : elements) {
            element.faces.forEach((side, face) -> quads.computeIfAbsent(face.cullForDirection(), ignored -> new ArrayList<>())
                    .add(quad(element, side, sprite(textures, face.texture()))));
        }
        return new Baked(id, quads, sprite(textures, "#particle"));
    }

    /** Follows #name references through the textures; one that resolves to nothing is the missing texture. */
    private static TextureAtlasSprite sprite(JsonObject textures, String reference) {
        for (int i = 0; i < 8 && reference != null && reference.startsWith("#"); i++) {
            JsonElement next = textures.get(reference.substring(1));
            reference = next == null ? null : next.getAsString();
        }
        boolean missing = reference == null || reference.startsWith("#");
        return new TextureAtlasSprite(new SpriteContents(missing ? MissingTextureAtlasSprite.getLocation() : ResourceLocation.parse(reference)));
    }

    /** The element's face on that side, turned by the element's rotation; x, y, z (block units) lead each 8-int vertex. */
    private static BakedQuad quad(BlockElement element, Direction side, TextureAtlasSprite sprite) {
        int axis = side.getAxis().ordinal(), a = (axis + 1) % 3, b = (axis + 2) % 3;
        boolean positive = side.getStepX() + side.getStepY() + side.getStepZ() > 0;
        int[] vertices = new int[32];
        for (int corner = 0; corner < 4; corner++) {
            Vector3f v = new Vector3f()
                    .setComponent(axis, (positive ? element.to : element.from).get(axis))
                    .setComponent(a, (corner == 1 || corner == 2 ? element.to : element.from).get(a))
                    .setComponent(b, (corner >= 2 ? element.to : element.from).get(b)).div(16.0F);
            if (element.rotation != null) {
                Vector3f turnAxis = new Vector3f().setComponent(element.rotation.axis().ordinal(), 1.0F);
                v.sub(element.rotation.origin()).rotate(new Quaternionf().rotationAxis((float) Math.toRadians(element.rotation.angle()), turnAxis))
                        .add(element.rotation.origin());
            }
            // Only the position is written. The colour, UV, light and normal ints of each 8-int
            // vertex stay zero, whereas vanilla face baking fills them from the face's UV, tint
            // and direction.
            vertices[corner * 8] = Float.floatToRawIntBits(v.x);
            vertices[corner * 8 + 1] = Float.floatToRawIntBits(v.y);
            vertices[corner * 8 + 2] = Float.floatToRawIntBits(v.z);
        }
        return new BakedQuad(vertices, side, sprite);
    }
}
