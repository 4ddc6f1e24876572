/*
 * Drives client frames and reads the host's text draw log to check how skinned carts look. It
 * covers the skin's models at the cart's pose, turned 180 degrees when reversed, and how the stock
 * cart's block, bottom slice and wheels are hidden or swapped. It also covers which sections the
 * bearing render mask marks dirty, the classic livery's model choice, the clearing of client state
 * on relog, and the single outline of the Industrial platform. Skins are chosen with a SelectSkin
 * payload followed by a tick, so both the server change and the sync back into ClientSkinState
 * happen before a frame is drawn.
 */
package solnerio.coaster.skins.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.silvergold.simulatedcoasters.client.cart.CoasterCartClientMembership;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import solnerio.coaster.skins.CreateCoasterSkins;
import solnerio.coaster.skins.network.CartSkinNetwork;
import solnerio.coaster.skins.skin.ClassicLivery;
import solnerio.coaster.skins.skin.SkinCatalog;
import net.neoforged.neoforge.network.PacketDistributor;
import standin.host.Host;

/** J18, J19, J20, J23: what a frame draws for skinned carts, and the client clean-up. */
class CartRenderTest {
    /**
     * Prefix of every log-skin model line in a frame; the part name, such as bearing or underbody,
     * follows it.
     */
    private static final String LOG = "model create_coaster_skins:coaster/log/sc_log_";

    /** A cart 3 blocks in front of the player, its bearing block at (0, 64, 3), after a client tick. */
    private static ServerSubLevel cart(Host host) {
        // The cart's centre (0.5, 64.5, 3.5) puts its bearing cell at (0, 64, 3). The screwdriver
        // is held and a tick is run before the skin is chosen.
        ServerSubLevel cart = host.cart(0.5, 64.5, 3.5, 0);
        host.hold(new ItemStack(CreateCoasterSkins.SCREWDRIVER.get()));
        host.tick(1);
        return cart;
    }

    /** Chooses the skin as the screen's button does, then runs a tick. */
    private static void select(Host host, ServerSubLevel cart, String skin) {
        // The screen sends skin ids in the mod's namespace, so a bare name like "log" becomes
        // create_coaster_skins:log.
        PacketDistributor.sendToServer(new CartSkinNetwork.SelectSkin(cart.getUniqueId(), "create_coaster_skins:" + skin));
        host.tick(1);
    }

    /**
     * Substring match on any line, used where only part of a draw line is fixed.
     */
    private static boolean drew(List<String> frame, String text) {
        return frame.stream().anyMatch(line -> line.contains(text));
    }

    @Test
    void skinnedCartDrawsItsModelsAtItsPoseTurnedWhenReversed() {
        Host host = Host.boot();
        ServerSubLevel cart = cart(host);
        select(host, cart, "log");
        // A log cart 300 blocks away, whose client state is written directly, must never show in
        // the frame, whichever way the near cart faces.
        ServerSubLevel far = host.cart(300.5, 64.5, 0.5, 0);
        host.tick(1);
        ClientSkinState.put(Level.OVERWORLD, far.getUniqueId(), SkinCatalog.LOG, false, false, ClassicLivery.CLASSIC);
        UUID id = cart.getUniqueId();
        for (boolean reversed : new boolean[] {false, true}) {
            ClientSkinState.setFacing(Level.OVERWORLD, id, reversed);
            List<String> frame = host.frame();
            // The exact line expected for each part: centred on the bearing cell's centre, yaw
            // 180.0 when reversed and 0.0 otherwise, in the solid layer.
            String at = " centred at (0.500, 64.500, 3.500) yaw " + (reversed ? "180.0" : "0.0") + " layer solid";
            assertTrue(frame.contains(LOG + "bearing" + at) && frame.contains(LOG + "underbody" + at), frame::toString);
            assertFalse(drew(frame, "centred at (300.500"), frame::toString);
        }
    }

    @Test
    void skinsHideOrSwapTheStockCart() {
        Host host = Host.boot();
        ServerSubLevel cart = cart(host);
        List<String> stock = host.frame();
        // Before any skin, the stock cart draws its sub-level block, its bottom slice and the
        // stock wheel.
        assertTrue(drew(stock, "sub-level block Block{simulatedcoasters:coaster_cart}") && drew(stock, "stock cart bottom slice")
                && drew(stock, "wheel simulatedcoasters:stock_wheel"), stock::toString);
        // Each case pairs a skin with the wheel it must draw. Log swaps in its own wheel,
        // Industrial keeps the stock wheel, and null means Ski draws no wheel at all.
        String[][] cases = {{"log", "wheel create_coaster_skins:coaster/log/sc_log_wheel"}, {"industrial", "wheel simulatedcoasters:stock_wheel"}, {"ski", null}};
        for (String[] each : cases) {
            select(host, cart, each[0]);
            List<String> frame = host.frame();
            // Every skin in the cases hides the stock block and bottom slice.
            assertFalse(drew(frame, "sub-level block") || drew(frame, "bottom slice"), frame::toString);
            assertTrue(each[1] == null ? !drew(frame, "wheel ") : drew(frame, each[1]), frame::toString);
        }
    }

    @Test
    void maskMarksOnlySectionsWhoseCellsChangedAndBearingsOrChunksRescanTheCart() {
        Host host = Host.boot();
        ServerSubLevel cart = cart(host);
        // The second bearing goes 20 blocks east, in a different 16-block section from the first.
        BlockPos bearing = cart.getPlot().getCenterBlock(), second = bearing.offset(20, 0, 0);
        var data = ((ClientSubLevel) SubLevelContainer.getContainer(host.clientLevel).getSubLevel(cart.getUniqueId())).getRenderData();
        // Cleared so the next assertion sees only the sections this skin change marks.
        data.dirtySections.clear();
        select(host, cart, "log");
        assertTrue(CartBearingRenderMask.hides(bearing));
        // Choosing Log marks only the bearing's own section for rebuild.
        assertEquals(Set.of(section(bearing)), data.dirtySections);
        data.dirtySections.clear();
        select(host, cart, "industrial");
        // Log to Industrial keeps the bearing hidden, so no cell changes visibility and no section
        // is marked.
        assertEquals(Set.of(), data.dirtySections);
        // The rescan count is taken before the block changes, so the later assertion measures only
        // their effect.
        int scans = CoasterCartClientMembership.INVALIDATIONS.getOrDefault(cart.getUniqueId(), 0);
        // Copying the bearing's state 20 blocks east makes a second bearing. After a tick only its
        // section is dirty, because the first bearing was already hidden.
        host.serverLevel.setBlock(second, host.serverLevel.getBlockState(bearing), 3);
        host.tick(1);
        assertEquals(Set.of(section(second)), data.dirtySections);
        host.serverLevel.setBlock(bearing.offset(0, 0, 20), Blocks.STONE.defaultBlockState(), 3);
        host.tick(1);
        // The new bearing and the stone placed 20 blocks south each rescan the cart once, two
        // rescans in all.
        assertEquals(scans + 2, CoasterCartClientMembership.INVALIDATIONS.get(cart.getUniqueId()));
        data.dirtySections.clear();
        select(host, cart, "native");
        assertFalse(CartBearingRenderMask.hides(bearing) || CartBearingRenderMask.hides(second));
        // Back to Native, both bearings are shown again and both of their sections are marked.
        assertEquals(Set.of(section(bearing), section(second)), data.dirtySections);
    }

    private static String section(BlockPos pos) {
        // A right shift by 4 is floor division by 16, matching section keys: (0, 64, 3) gives
        // "0,4,0", and a block at x -1 gives section -1.
        return (pos.getX() >> 4) + "," + (pos.getY() >> 4) + "," + (pos.getZ() >> 4);
    }

    @Test
    void classicModelFollowsLiveryAndDualAndOnlyReversedCartsTurn() {
        Host host = Host.boot();
        UUID id = cart(host).getUniqueId();
        ClientSubLevel sub = (ClientSubLevel) SubLevelContainer.getContainer(host.clientLevel).getSubLevel(id);
        for (ClassicLivery livery : ClassicLivery.values()) {
            for (boolean dual : new boolean[] {false, true}) {
                ClientSkinState.put(Level.OVERWORLD, id, SkinCatalog.CLASSIC_COASTER, true, dual, livery);
                // For each livery the classic model comes from the livery, as "cart_dual" when
                // dual and "cart" otherwise.
                assertEquals(livery.model(dual ? "cart_dual" : "cart"), CoasterSkinClient.bearingModelFor(sub));
            }
        }
        ClientSkinState.put(Level.OVERWORLD, id, SkinCatalog.LOG, false, true, ClassicLivery.ANTARCTICA);
        // A non-classic skin uses its own bearing model, so the livery and dual values given here
        // have no effect.
        assertEquals(SkinCatalog.LOG.bearingModel(), CoasterSkinClient.bearingModelFor(sub));
        for (boolean reversed : new boolean[] {false, true}) {
            ClientSkinState.setFacing(Level.OVERWORLD, id, reversed);
            PoseStack pose = new PoseStack();
            CoasterSkinClient.orientModel(pose, sub);
            // Reversed means a half turn about the block's vertical centre line: translate to
            // (0.5, 0, 0.5), rotate, then translate back. Unreversed leaves the identity matrix.
            Matrix4f expected = reversed ? new Matrix4f().translate(0.5F, 0, 0.5F).rotateY((float) Math.PI).translate(-0.5F, 0, -0.5F) : new Matrix4f();
            assertTrue(expected.equals(pose.last().pose(), 1e-6F), pose.last().pose()::toString);
        }
        // ClientSkinState is reached through static calls, so the facing is put back to unreversed
        // once the check ends.
        ClientSkinState.setFacing(Level.OVERWORLD, id, false);
    }

    @Test
    void relogClearsClientStateAndAsksForTheSnapshotAgain() {
        Host host = Host.boot();
        ServerSubLevel cart = cart(host);
        select(host, cart, "log");
        UUID id = cart.getUniqueId();
        ResourceKey<Level> nether = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
        // A Nether entry shows that relog clears state for every dimension, not only the current
        // one.
        ClientSkinState.put(nether, id, SkinCatalog.LOG, false, false, ClassicLivery.CLASSIC);
        assertTrue(CartBearingRenderMask.hides(cart.getPlot().getCenterBlock()));
        host.relog();
        // After relog, every lookup falls back to NATIVE and the mask no longer hides the bearing.
        assertEquals(SkinCatalog.NATIVE, ClientSkinState.get(Level.OVERWORLD, id));
        assertEquals(SkinCatalog.NATIVE, ClientSkinState.get(nether, id));
        assertFalse(CartBearingRenderMask.hides(cart.getPlot().getCenterBlock()));
        // One tick after relog, the client asks for the snapshot again and the Log skin comes
        // back.
        host.tick(1);
        assertEquals(SkinCatalog.LOG, ClientSkinState.get(Level.OVERWORLD, id));
    }

    @Test
    void industrialPlatformGetsOneOutlineInsteadOfTheBlocks() {
        Host host = Host.boot();
        ServerSubLevel cart = cart(host);
        select(host, cart, "industrial");
        // Targets the bearing's top surface and a support cell one block diagonally away; both
        // must give the same single box.
        for (double[] target : new double[][] {{0.5, 64.9, 3.5}, {1.5, 64.9, 4.5}}) {
            host.lookAt(target[0], target[1], target[2]);
            List<String> frame = host.frame();
            // One box covers the whole 3 x 3 platform, x -1 to 2 and z 2 to 5, at the surface
            // layer y 64.75 to 65 of the bearing row. It is drawn black at 0.4 alpha in place of
            // the per-block outline.
            assertTrue(frame.contains("line box (-1.000, 64.750, 2.000) -> (2.000, 65.000, 5.000) colour 0.0 0.0 0.0 0.4"), frame::toString);
            assertFalse(drew(frame, "block outline"), frame::toString);
        }
        select(host, cart, "log");
        host.lookAt(0.5, 64.9, 3.5);
        List<String> frame = host.frame();
        // A Log cart has no platform, so the usual block outline returns and no box is drawn.
        assertTrue(drew(frame, "block outline") && !drew(frame, "line box"), frame::toString);
    }
}
