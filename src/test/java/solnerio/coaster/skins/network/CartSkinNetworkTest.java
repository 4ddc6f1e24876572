/*
 * Plays the screwdriver, the selector screen and the payloads through the host against one cart
 * centred at (0.5, 64.5, 0.5). By default the player holds the screwdriver 3 blocks to the +Z side
 * and looks at the bearing. Requests go through PacketDistributor.sendToServer, and
 * PacketDistributor.SENT records every payload as text, so tests check both world state and
 * traffic. The tests cover which skin switches install or remove platform supports, ski colliders
 * and the ski flag; which seating, rider and livery changes are kept; which players may act; and
 * that refused settings get a one-cart correction.
 */
package solnerio.coaster.skins.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static solnerio.coaster.skins.skin.CartSkinData.*;
import static solnerio.coaster.skins.skin.SkinCatalog.*;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import solnerio.coaster.skins.network.CartSkinNetwork.*;
import solnerio.coaster.skins.CreateCoasterSkins;
import solnerio.coaster.skins.client.ClientSkinState;
import solnerio.coaster.skins.client.CoasterSkinScreen;
import solnerio.coaster.skins.platform.PlatformSupportManager;
import solnerio.coaster.skins.seat.ClassicSeatInteraction;
import solnerio.coaster.skins.ski.SkiBearingState;
import solnerio.coaster.skins.skin.ClassicLivery;
import standin.host.Host;

/** J3-J8 and their rules: the screwdriver, the screen and the payloads as the host carries them. */
class CartSkinNetworkTest {
    /**
     * Any item other than the screwdriver; holding it counts as unauthorized for settings and lets
     * a click mount the seat.
     */
    private static final ItemStack STICK = new ItemStack(Items.STICK);
    private Host host;
    private ServerSubLevel cart;
    private UUID id;

    @BeforeEach
    void cartInReach() {
        // Runs before each test and again in the refusal loop, so each case starts with a fresh
        // host, cart and empty SENT log.
        host = Host.boot();
        cart = host.cart(0.5, 64.5, 0.5, 0);
        id = cart.getUniqueId();
        face(3);
        PacketDistributor.SENT.clear();
    }

    /** Screwdriver in hand, standing at z (the cart's front is -Z) and looking at the bearing. */
    private void face(double z) {
        host.hold(new ItemStack(CreateCoasterSkins.SCREWDRIVER.get()));
        // face(3) stands on the back side and face(-2) in front. Selecting a skin from the front
        // marks the cart reversed.
        host.moveTo(0.5, 64, z);
        host.lookAt(0.5, 64.5, 0.5);
    }

    private void sit() {
        host.hold(STICK);
        // Mounts seat 0 directly, then asserts the ride took, so later ejection checks start from
        // a real passenger.
        ClassicSeatInteraction.mount(host.player, cart, 0, false);
        assertTrue(host.player.isPassenger());
    }

    private static AbstractWidget widget(String label) {
        // Matches by label prefix, so "Industrial" also finds "Industrial  ✓". It throws if the
        // open screen has no such widget.
        return Minecraft.getInstance().screen.widgets().stream().filter(w -> w.getMessage().getString().startsWith(label)).findFirst().orElseThrow();
    }

    private static void click(String label) {
        widget(label).onClick();
    }

    private void select(String skin) {
        send(new SelectSkin(id, "create_coaster_skins:" + skin));
    }

    private static void send(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
    }

    private int count(Block block) {
        BlockPos bearing = PlatformSupportManager.bearing(cart);
        int n = 0;
        // Counts the 3 x 3 layer round the bearing, centre included.
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) if (host.serverLevel.getBlockState(bearing.offset(x, 0, z)).is(block)) n++;
        return n;
    }

    private void put(int dx, int dy, int dz, Block block) {
        host.serverLevel.setBlock(PlatformSupportManager.bearing(cart).offset(dx, dy, dz), block.defaultBlockState(), 3);
    }

    private boolean skiFlag() {
        return host.serverLevel.getBlockState(PlatformSupportManager.bearing(cart)).getValue(SkiBearingState.SKI);
    }

    @Test
    void screwdriverOpensTheSelectorOnTheBearingOrASupport() {
        host.rightClick();
        CoasterSkinScreen screen = (CoasterSkinScreen) Minecraft.getInstance().screen;
        assertEquals(id, screen.cartId());
        // The current skin carries a tick mark, so a new cart shows Native as chosen.
        assertEquals(List.of("Native  ✓", "Industrial", "Log", "Classic Coaster", "Skimmer", "Done"),
                screen.widgets().stream().map(w -> w.getMessage().getString()).toList());
        select("industrial");
        screen.onClose();
        // Looking at a support cell one block east of the bearing also opens the screen, which now
        // ticks Industrial.
        host.lookAt(1.5, 64.9, 0.5);
        host.rightClick();
        assertEquals("Industrial  ✓", widget("Industrial").getMessage().getString());
        Minecraft.getInstance().setScreen(null);
        host.serverLevel.setBlock(new BlockPos(0, 64, 5), Blocks.STONE.defaultBlockState(), 3);
        host.lookAt(0.5, 64.5, 5);
        // Right-clicking unrelated stone opens no screen.
        host.rightClick();
        assertNull(Minecraft.getInstance().screen);
    }

    @Test
    void choosingASkinInstallsItsPartsAndTheScreenFollows() {
        host.rightClick();
        click("Industrial");
        assertSame(INDUSTRIAL, get(cart));
        assertEquals(8, count(CreateCoasterSkins.PLATFORM_SUPPORT.get()));
        click("Skimmer");
        // Switching Industrial to Skimmer removes all supports, then places six colliders and sets
        // the bearing's SKI flag.
        assertEquals(0, count(CreateCoasterSkins.PLATFORM_SUPPORT.get()));
        assertEquals(6, count(CreateCoasterSkins.SKI_COLLIDER.get()));
        assertTrue(skiFlag());
        assertEquals("Skimmer  ✓", widget("Skimmer").getMessage().getString());
        click("Native");
        // Native removes the colliders and clears the flag.
        assertEquals(0, count(CreateCoasterSkins.SKI_COLLIDER.get()));
        assertFalse(skiFlag());
        assertSame(NATIVE, get(cart));
    }

    @Test
    void seatingIsKeptForTheClassicCoasterOnlyAndOffEjects() {
        select("log");
        // A seating request for a Log cart is ignored: seating only holds on the Classic Coaster.
        send(new SetSeated(id, true));
        assertFalse(seated(cart));
        host.rightClick();
        click("Classic Coaster");
        click("Seated");
        assertTrue(seated(cart));
        sit();
        face(3);
        click("Seated");
        assertFalse(seated(cart));
        // Turning Seated off while riding ejects the rider.
        assertFalse(host.player.isPassenger());
    }

    @Test
    void ridersChangeOnlyOnASeatedClassicCoasterEjectingFirst() {
        host.rightClick();
        click("Classic Coaster");
        // Riders can't change before the cart is seated.
        send(new SetRiders(id, true));
        assertFalse(dual(cart));
        click("Seated");
        sit();
        face(3);
        click("Two");
        assertTrue(dual(cart));
        // A rider change on a seated cart ejects the passenger first.
        assertFalse(host.player.isPassenger());
        assertEquals("Two ✓", widget("Two").getMessage().getString());
    }

    @Test
    void liveryIsChosenOnTheScreen() {
        host.rightClick();
        click("Classic Coaster");
        click("Antarctica");
        assertSame(ClassicLivery.ANTARCTICA, livery(cart));
        // The livery reaches the client state as well as the server cart.
        assertSame(ClassicLivery.ANTARCTICA, ClientSkinState.livery(Level.OVERWORLD, id));
        assertEquals("Antarctica ✓", widget("Antarctica").getMessage().getString());
    }

    @Test
    void clientsGetEachChangeAndOneSnapshotPerLevel() {
        select("log");
        assertSame(LOG, ClientSkinState.get(Level.OVERWORLD, id));
        host.relog();
        assertSame(NATIVE, ClientSkinState.get(Level.OVERWORLD, id));
        PacketDistributor.SENT.clear();
        host.tick(3);
        // Three ticks after relog must send exactly one RequestSkins, and the snapshot it brings
        // restores the Log skin.
        assertEquals(1, PacketDistributor.SENT.stream().filter(sent -> sent.startsWith("to server: RequestSkins")).count());
        assertSame(LOG, ClientSkinState.get(Level.OVERWORLD, id));
    }

    @Test
    void onlyAnAuthorizedPlayerOpensOrChangesTheCart() {
        // Five refusals: a stick instead of the screwdriver, standing 6 blocks away, a player
        // moved to another dimension, spectator mode, and the bearing cell cleared to air.
        List<Runnable> refusals = List.of(
                () -> host.hold(STICK),
                () -> host.moveTo(0.5, 64, 6.5),
                () -> {
                    host.serverLevel.removeEntity(host.player);
                    new ServerLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"))).addFreshEntity(host.player);
                },
                () -> host.player.setSpectator(true),
                () -> put(0, 0, 0, Blocks.AIR));
        for (Runnable refusal : refusals) {
            cartInReach();
            refusal.run();
            CartSkinNetwork.openSelector(host.player, cart);
            select("industrial");
            // Only the client's own SelectSkin appears: openSelector sends nothing to a refused
            // player, and the refused change sends no sync back.
            assertEquals(List.of("to server: SelectSkin[cartId=" + id + ", skinId=create_coaster_skins:industrial]"), PacketDistributor.SENT);
            assertSame(NATIVE, get(cart));
        }
    }

    @Test
    void refusedSkinSwitchesSayWhyAndChangeNothing() {
        // Stone one cell south of the bearing blocks the platform; later, stone one cell east
        // blocks the ski cells.
        put(0, 0, 1, Blocks.STONE);
        select("industrial");
        put(0, 0, 1, Blocks.AIR);
        put(1, 0, 0, Blocks.STONE);
        select("ski");
        assertEquals(List.of("[action bar] The platform cells are blocked", "[action bar] The ski cells are blocked"), host.player.messages);
        // Only the stone placed east remains: the refused switches placed and removed nothing.
        assertEquals(1, count(Blocks.STONE));
        assertFalse(skiFlag());
        assertNull(cart.getUserDataTag());
        // The last payload is the sync telling the client that the cart is still Native.
        assertTrue(PacketDistributor.SENT.getLast().contains("skinId=create_coaster_skins:native"));
        put(1, 0, 0, Blocks.AIR);
        select("industrial");
        // Stone above a support cell puts the platform in use, so leaving Industrial is refused
        // with a message.
        put(1, 1, 1, Blocks.STONE);
        host.player.messages.clear();
        select("native");
        select("gold");
        select("Not An Id");
        // Only one message appears: the unknown id "gold" and the malformed id "Not An Id" are
        // dropped without one.
        assertEquals(List.of("[action bar] The platform is in use"), host.player.messages);
        assertSame(INDUSTRIAL, get(cart));
        assertEquals(8, count(CreateCoasterSkins.PLATFORM_SUPPORT.get()));
    }

    private void assertCorrected(CustomPacketPayload request, String skin) {
        PacketDistributor.SENT.clear();
        send(request);
        // A refused setting must produce the request plus one partial SyncSkins that carries only
        // this cart's current skin.
        assertEquals(List.of("to server: " + request, "to client: " + new SyncSkins(Level.OVERWORLD, false,
                List.of(new SkinEntry(id, "create_coaster_skins:" + skin, false)))), PacketDistributor.SENT);
    }

    @Test
    void refusedSettingsGetTheOneCartCorrection() {
        select("classic_coaster");
        host.rightClick();
        host.hold(STICK);
        click("Seated");
        // The screen keeps the Seated button active while a stick is held; the server refuses the
        // click.
        assertTrue(widget("Seated").active);
        assertCorrected(new SetSeated(id, true), "classic_coaster");
        assertCorrected(new SetRiders(id, true), "classic_coaster");
        face(3);
        // face(3) brings back the screwdriver, yet "gold" is still refused and corrected.
        assertCorrected(new SetLivery(id, "gold"), "classic_coaster");
        select("log");
        // Livery requests for a Log cart are corrected too.
        assertCorrected(new SetLivery(id, "antarctica"), "log");
    }

    @Test
    void facingFollowsTheLookAndOnlyAFlipOrAnotherSkinEjects() {
        select("classic_coaster");
        send(new SetSeated(id, true));
        sit();
        face(3);
        select("classic_coaster");
        // Reselecting the same skin from the back leaves the cart unreversed and keeps the rider
        // seated.
        assertFalse(reversed(cart));
        assertTrue(host.player.isPassenger());
        face(-2);
        select("classic_coaster");
        assertTrue(reversed(cart));
        // Reselecting it from the front reverses the cart and ejects the rider.
        assertFalse(host.player.isPassenger());
        sit();
        face(-2);
        select("log");
        // Switching to another skin ejects the rider even when the facing does not change.
        assertFalse(host.player.isPassenger());
    }
}
