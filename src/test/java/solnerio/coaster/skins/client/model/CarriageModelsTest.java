/*
 * Checks the skin models the host loads and bakes. Client start bakes fourteen models, and stderr
 * must report the precise geometry loads, the bakes and both ski checks. The classic cart must
 * keep its 30-degree turn, and PreciseElementsLoader must drop hidden elements and refuse bad
 * rotations. Finally, a non-finite vertex, or a mixin config without the ski material mixin, must
 * stop loading with an exception.
 */
package solnerio.coaster.skins.client.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.BlockElement;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.neoforged.neoforge.client.event.ModelEvent;
import org.junit.jupiter.api.Test;
import solnerio.coaster.skins.client.CoasterSkinClient;
import solnerio.coaster.skins.skin.SkinCatalog;
import standin.host.Host;
import standin.host.Models;

/** J2 and J22: the skin models as the host loads and bakes them, and the checks made on them. */
class CarriageModelsTest {
    /**
     * Standalone location of the classic bearing model; the key under which the host stores its
     * baked form.
     */
    private static final ModelResourceLocation CLASSIC_CART = ModelResourceLocation.standalone(SkinCatalog.CLASSIC_COASTER.bearingModel());

    private static int count(String text, String line) {
        // With a limit of -1, split keeps trailing empty pieces, so the piece count minus one
        // equals the number of matches even when the text ends with a match.
        return text.split(line, -1).length - 1;
    }

    @Test
    void clientStartRegistersAndBakesTheFourteenModels() {
        Host host = Host.boot();
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The loader's messages go to stderr, so it is captured during loading. It is restored in
        // finally so a failed load cannot leave stderr redirected.
        System.setErr(new PrintStream(log, true));
        try {
            host.loadModels();
        } finally {
            System.setErr(err);
        }
        assertEquals(14, host.bakedModels.size());
        host.bakedModels.forEach((id, model) -> assertTrue(model != null && CoasterSkinClient.hasModel(id.id()), id::toString));
        String text = log.toString();
        // Nine precise-geometry loads and twelve bake messages are expected from the fourteen
        // models.
        assertEquals(9, count(text, "Loaded precise carriage geometry"), text);
        assertEquals(12, count(text, "Baked carriage"), text);
        assertTrue(text.contains("Ski passive water displacement verified") && text.contains("Skimmer collision hooks verified"), text);
    }

    @Test
    void carriageGeometryKeepsItsThirtyDegreeTurn() {
        BakedModel cart = Host.boot().bakedModels.get(CLASSIC_CART);
        // Takes the first up-facing quad. Its vertex data packs floats into ints, and indices 0, 1
        // and 2 are the x, y and z of the first vertex.
        int[] up = cart.getQuads(null, null, null).stream().filter(quad -> quad.getDirection() == Direction.UP).findFirst().orElseThrow().getVertices();
        // The corner (0, 4, 0) of the 16 x 4 x 16 slab, turned 30 degrees about y round the block's centre.
        double c = Math.cos(Math.toRadians(30)), s = Math.sin(Math.toRadians(30));
        // Turning (x, z) = (-0.5, -0.5) about the centre gives x = 0.5 - 0.5c - 0.5s ≈ -0.183. The
        // y value is the slab top, 4/16 = 0.25.
        assertEquals(0.5 - 0.5 * c - 0.5 * s, Float.intBitsToFloat(up[0]), 1e-5);
        assertEquals(0.25, Float.intBitsToFloat(up[1]), 1e-5);
        // The matching z is 0.5 + 0.5s - 0.5c ≈ 0.317, with c ≈ 0.866 and s = 0.5.
        assertEquals(0.5 + 0.5 * s - 0.5 * c, Float.intBitsToFloat(up[2]), 1e-5);
    }

    private static List<BlockElement> parse(String... extras) {
        StringBuilder elements = new StringBuilder();
        for (String extra : extras) {
            // Each element is a full-width, half-height box with one up face. Its extra JSON is
            // spliced in before the closing brace, and the elements are separated by commas.
            elements.append(elements.isEmpty() ? "" : ",").append("{\"from\":[0,0,0],\"to\":[16,8,16],\"faces\":{\"up\":{\"texture\":\"#0\"}}").append(extra).append('}');
        }
        return PreciseElementsLoader.parseElements(JsonParser.parseString("{\"elements\":[" + elements + "]}").getAsJsonObject(), Models.CONTEXT);
    }

    private static String rotation(String origin, String axis, String angle, boolean rescale) {
        return ",\"rotation\":{\"origin\":" + origin + ",\"axis\":\"" + axis + "\",\"angle\":" + angle + ",\"rescale\":" + rescale + "}";
    }

    @Test
    void preciseElementsDropHiddenOnesAndRefuseEachBadRotation() {
        // Three elements go in. The one with render false is dropped. The others keep a -45 turn
        // about x with rescale and a 12.5 turn about z without it.
        List<BlockElement> kept = parse(",\"render\":false", rotation("[8,8,8]", "x", "-45", true), rotation("[8,0,8]", "z", "12.5", false));
        assertEquals(2, kept.size());
        assertEquals(-45.0F, kept.get(0).rotation.angle());
        assertEquals(12.5F, kept.get(1).rotation.angle());
        // An origin of 8 in model units comes out as 0.5, one sixteenth per unit.
        assertEquals(0.5F, kept.get(1).rotation.origin().x);
        for (String bad : new String[] {rotation("[8,8]", "y", "30", false), rotation("[8,8,8]", "w", "30", false),
                rotation("[8,8,8]", "y", "1e99", false), rotation("[8,8,8]", "y", "30", true)}) {
            assertThrows(JsonParseException.class, () -> parse(bad), bad);
        }
    }

    @Test
    void modelChecksStopLoadingLoudly() throws Exception {
        Host host = Host.boot();
        // A copy, so replacing one model never changes the host's own map.
        Map<ModelResourceLocation, BakedModel> models = new LinkedHashMap<>(host.bakedModels);
        TextureAtlasSprite sprite = new TextureAtlasSprite(new SpriteContents(CLASSIC_CART.id()));
        int[] vertices = new int[32];
        // With eight ints per vertex, index 8 is the x of the second vertex. NaN there must trip
        // the non-finite check.
        vertices[8] = Float.floatToRawIntBits(Float.NaN);
        models.put(CLASSIC_CART, new Models.Baked(CLASSIC_CART.id(), Map.of(Direction.UP, List.of(new BakedQuad(vertices, Direction.UP, sprite))), sprite));
        try {
            Exception thrown = assertThrows(IllegalStateException.class, () -> host.modBus.post(new ModelEvent.ModifyBakingResult(models)));
            assertTrue(thrown.getMessage().contains("non-finite"), thrown::toString);
        } finally {
            // Reloads the models in finally, so the host gets its real baked models back whether
            // or not the check threw.
            host.loadModels();
        }
        // Without the material mixin the colliders keep their water volume: the host must not finish loading.
        Path dir = Files.createTempDirectory("mixins");
        String config = new String(getClass().getResourceAsStream("/create_coaster_skins.mixins.json").readAllBytes());
        // The regex also removes the comma before the mixin's name, so the edited JSON stays
        // valid.
        Files.writeString(dir.resolve("create_coaster_skins.mixins.json"), config.replaceAll(",\\s*\"SkiMaterialMixin\"", ""));
        String agent = ManagementFactory.getRuntimeMXBean().getInputArguments().stream().filter(arg -> arg.startsWith("-javaagent")).findFirst().orElseThrow();
        // A child JVM gets the same -javaagent argument, with the temp directory first on the
        // classpath so the edited config hides the original.
        Process game = new ProcessBuilder(ProcessHandle.current().info().command().orElseThrow(), agent, "-cp",
                dir + File.pathSeparator + System.getProperty("java.class.path"), "standin.host.Console").redirectErrorStream(true).start();
        // Closing the child's stdin means the console never waits for input and the process can
        // exit.
        game.getOutputStream().close();
        String out = new String(game.getInputStream().readAllBytes());
        // Loading must fail both ways: a non-zero exit code, and the collider's water-displacement
        // message in the output.
        assertTrue(game.waitFor() != 0 && out.contains("IllegalStateException: Ski collider retained passive water displacement"), out);
    }
}
