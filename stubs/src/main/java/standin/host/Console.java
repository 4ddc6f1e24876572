// Stand-in host: the console. Boots the host with the mod and reads one command a line from
// standard input, printing what happened after each (screens, messages to the player, the output).
package standin.host;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.physics.config.block_properties.PhysicsBlockPropertyHelper;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartResolve;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartTrackSnap;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartTrainLinkConstraint;
import com.simibubi.create.content.contraptions.actors.seat.SeatEntity;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.joml.Vector3d;

public final class Console {
    private static final String[] HELP = {
        "cart NAME X Y Z [YAW]       place a cart whose bearing block is at X Y Z",
        "link NAME NEW               link a new cart NEW behind cart NAME (as the coaster cart item does)",
        "hold ITEM                   hold an item in the main hand (e.g. create_coaster_skins:screwdriver, stone, air)",
        "at X Y Z [YAW PITCH]        move the player's feet to X Y Z",
        "look X Y Z                  turn the player's eyes to a point",
        "sneak on|off                sneak or stand",
        "spectator on|off            become a spectator or not",
        "use                         right-click what the crosshair is on",
        "key use                     press the use key (the key event first, then right-click)",
        "attack                      left-click (break) what the crosshair is on",
        "screen                      print the open screen",
        "click LABEL                 click the widget labelled LABEL, else the first whose label starts with it",
        "tick [N]                    run N game ticks (server tick, physics step, client tick)",
        "frame                       render one frame and print what was drawn",
        "set X Y Z BLOCK             set a world block (stone, water, soul_sand, soul_soil, air, ...)",
        "put NAME DX DY DZ BLOCK     set a block in cart NAME's sub-level, relative to its bearing",
        "detach NAME / attach NAME   release the cart from its track, or snap it back",
        "push NAME VX VY VZ [SPIN]   set the cart's velocity (blocks per second) and yaw rate (radians per second)",
        "show NAME                   the cart's pose, velocity, skin data, seats and blocks round its bearing",
        "block X Y Z                 a world block's state, friction, volume and mass",
        "block NAME DX DY DZ         the same for a block of cart NAME, relative to its bearing",
        "seat NAME                   sit the player on a plain Create seat at cart NAME's bearing",
        "rider NAME                  another player right-clicks the top centre of cart NAME's bearing",
        "model ID                    a baked model's quads: face, texture, corners in block units",
        "reload NAME                 take cart NAME out of its level and add it again with its data (as on loading)",
        "relog                       log out and back in",
        "quit                        leave",
    };

    private final Host host;
    private final PrintStream out;
    private final Map<String, ServerSubLevel> carts = new LinkedHashMap<>();
    private String lastScreen = "";

    public Console(Host host, PrintStream out) {
        this.host = host;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        Host host = Host.boot();
        Console console = new Console(host, out);
        console.printStart();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!console.run(line)) break;
        }
        System.exit(0);
    }

    private void printStart() {
        out.println("Stand-in host started with mod create_coaster_skins.");
        host.startLog.forEach(line -> out.println("  " + line));
        for (ResourceLocation id : BuiltInRegistries.BLOCK.keySet()) if (modded(id)) out.println("block " + id);
        for (ResourceLocation id : BuiltInRegistries.ITEM.keySet()) if (modded(id)) out.println("item " + id);
        PayloadRegistrar.REGISTERED.values().stream().filter(payload -> modded(payload.id())).forEach(payload ->
                out.println("payload " + payload.id() + " version " + payload.version() + (payload.toServer() ? " to server" : " to client")));
        for (ResourceLocation id : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) {
            for (ItemStack stack : BuiltInRegistries.CREATIVE_MODE_TAB.get(id).getDisplayItems()) out.println("creative tab " + id + ": " + stack.getItem());
        }
        out.println("Type help for the commands.");
    }

    private static boolean modded(ResourceLocation id) {
        return id.getNamespace().equals("create_coaster_skins");
    }

    /** Runs one command line; false when the console should stop. */
    public boolean run(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].isEmpty()) return true;
        out.println("> " + line.trim());
        try {
            // A RuntimeException from any command, such as a bad number or an unknown cart name,
            // is printed and the console goes on, still reporting afterwards; only quit or exit
            // returns false and skips report().
            if (!command(words)) return false;
        } catch (RuntimeException exception) {
            out.println("error: " + exception);
        }
        report();
        return true;
    }

    private boolean command(String[] w) {
        switch (w[0].toLowerCase(Locale.ROOT)) {
            case "quit", "exit" -> {
                return false;
            }
            case "cart" -> {
                // Adding 0.5 to each coordinate puts the bearing's centre in the middle of block X
                // Y Z; the yaw defaults to 0 when it is not given.
                ServerSubLevel cart = host.cart(num(w[2]) + 0.5, num(w[3]) + 0.5, num(w[4]) + 0.5, w.length > 5 ? num(w[5]) : 0);
                carts.put(w[1], cart);
                out.println("cart " + w[1] + " placed, id " + cart.getUniqueId());
            }
            case "link" -> {
                ServerSubLevel source = cart(w[1]);
                // The new cart is found by comparing the container's sub-levels before and after
                // the link attempt; if none appears, NEW is not stored, and if several appear, the
                // last one iterated keeps the name.
                List<ServerSubLevel> before = List.copyOf(dev.ryanhcode.sable.api.sublevel.SubLevelContainer.getContainer(host.serverLevel).getAllSubLevels());
                CoasterCartTrainLinkConstraint.tryLinkFromItemSelection(host.serverLevel, source, host.player.getMainHandItem(), host.player);
                for (ServerSubLevel sub : dev.ryanhcode.sable.api.sublevel.SubLevelContainer.getContainer(host.serverLevel).getAllSubLevels()) {
                    if (!before.contains(sub)) carts.put(w[2], sub);
                }
                out.println("linked " + w[1] + " and " + w[2] + "; train of " + w[1] + ": " + CoasterCartTrainLinkConstraint.getTrainLinkedCartIds(source).size() + " other cart(s)");
            }
            case "hold" -> {
                ResourceLocation id = ResourceLocation.parse(w[1]);
                if (!BuiltInRegistries.ITEM.containsKey(id)) throw new IllegalArgumentException("no item " + id);
                host.hold(new ItemStack(BuiltInRegistries.ITEM.get(id)));
                out.println("holding " + host.player.getMainHandItem());
            }
            case "at" -> {
                host.moveTo(num(w[1]), num(w[2]), num(w[3]));
                if (w.length > 5) host.turn((float) num(w[4]), (float) num(w[5]));
                out.println("player at " + host.player.position() + ", eyes " + host.player.getEyePosition());
            }
            case "look" -> {
                host.lookAt(num(w[1]), num(w[2]), num(w[3]));
                out.println(String.format(Locale.ROOT, "looking yaw %.1f pitch %.1f", host.player.getYRot(), host.player.getXRot()));
            }
            case "sneak" -> host.sneak(w[1].equals("on"));
            case "spectator" -> {
                host.player.setSpectator(w[1].equals("on"));
                host.clientPlayer.setSpectator(w[1].equals("on"));
            }
            case "use" -> host.rightClick();
            case "key" -> host.useKey();
            case "attack" -> host.leftClick();
            case "screen" -> printScreen(Minecraft.getInstance().screen);
            case "click" -> click(String.join(" ", List.of(w).subList(1, w.length)));
            case "tick" -> host.tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "frame" -> host.frame().forEach(drawn -> out.println("drew " + drawn));
            case "set" -> host.serverLevel.setBlock(new BlockPos((int) num(w[1]), (int) num(w[2]), (int) num(w[3])), state(w[4]), 3);
            case "put" -> host.serverLevel.setBlock(bearing(cart(w[1])).offset((int) num(w[2]), (int) num(w[3]), (int) num(w[4])), state(w[5]), 3);
            case "detach", "attach" -> CoasterCartTrackSnap.setEngaged(cart(w[1]), w[0].equals("attach"));
            case "push" -> {
                var handle = SubLevelPhysicsSystem.get(host.serverLevel).getPhysicsHandle(cart(w[1]));
                handle.setLinearVelocity(num(w[2]), num(w[3]), num(w[4]));
                if (w.length > 5) handle.setAngularVelocity(0, num(w[5]), 0);
            }
            case "show" -> show(w[1]);
            case "block" -> {
                BlockPos pos = carts.containsKey(w[1]) ? bearing(cart(w[1])).offset((int) num(w[2]), (int) num(w[3]), (int) num(w[4]))
                        : new BlockPos((int) num(w[1]), (int) num(w[2]), (int) num(w[3]));
                BlockState state = host.serverLevel.getBlockState(pos);
                out.println(String.format(Locale.ROOT, "%s at %s: friction %.2f, volume %.2f, mass %.2f", state, pos,
                        PhysicsBlockPropertyHelper.getFriction(state), PhysicsBlockPropertyHelper.getVolume(state),
                        PhysicsBlockPropertyHelper.getMass(host.serverLevel, pos, state)));
            }
            case "seat" -> {
                SeatEntity seat = new SeatEntity(host.serverLevel);
                Vec3 at = Vec3.atCenterOf(bearing(cart(w[1])));
                seat.setPos(at.x, at.y, at.z);
                host.serverLevel.addFreshEntity(seat);
                host.player.startRiding(seat, true);
            }
            case "rider" -> {
                ServerPlayer other = new ServerPlayer(host.serverLevel);
                host.serverLevel.addFreshEntity(other);
                BlockPos pos = bearing(cart(w[1]));
                // Only the NeoForge RightClickBlock event is posted for the new player; nothing
                // else of a real right-click, such as the block's or the held item's own use
                // handling, runs here, so the result depends only on that event's listeners.
                NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(other, InteractionHand.MAIN_HAND, pos,
                        new BlockHitResult(Vec3.atCenterOf(pos).add(0, 0.5, 0), Direction.UP, pos, false)));
                out.println("the other player " + (other.isPassenger() ? "rides a seat at " + other.getVehicle().position() : "does not ride"));
            }
            case "model" -> {
                var model = host.bakedModels.get(net.minecraft.client.resources.model.ModelResourceLocation.standalone(ResourceLocation.parse(w[1])));
                out.println(model == null ? "no baked model " + w[1] : "model " + model + ", particle " + model.getParticleIcon(null).contents().name());
                for (int s = -1; model != null && s < 6; s++) {
                    for (var quad : model.getQuads(null, s < 0 ? null : net.minecraft.core.Direction.values()[s], null)) {
                        StringBuilder line = new StringBuilder("  " + quad.getDirection().getName() + " " + quad.getSprite().contents().name());
                        int[] v = quad.getVertices();
                        // Each corner takes v.length / 4 ints, since a quad has four corners; with
                        // Minecraft's block format of 8 ints per vertex that gives 32 ints, and
                        // the first three ints of each corner are its position as float bits.
                        for (int i = 0; i < v.length; i += v.length / 4) {
                            line.append(String.format(Locale.ROOT, " (%.3f, %.3f, %.3f)", Float.intBitsToFloat(v[i]), Float.intBitsToFloat(v[i + 1]), Float.intBitsToFloat(v[i + 2])));
                        }
                        out.println(line);
                    }
                }
            }
            case "reload" -> {
                ServerSubLevel old = cart(w[1]), again = new ServerSubLevel(host.serverLevel, old.getUniqueId(), old.getPlot(), old.logicalPose());
                SubLevelContainer.getContainer(host.serverLevel).remove(old);
                var client = SubLevelContainer.getContainer(host.clientLevel);
                // The client copy with the same id is removed too; if none exists, orElseThrow
                // throws and the command stops there.
                client.remove(client.getAllSubLevels().stream().filter(sub -> sub.getUniqueId().equals(old.getUniqueId())).findFirst().orElseThrow());
                again.setUserDataTag(old.getUserDataTag());
                carts.put(w[1], again);
                SubLevelContainer.getContainer(host.serverLevel).add(again);
            }
            case "relog" -> host.relog();
            default -> {
                if (!w[0].equals("help")) out.println("unknown command " + w[0]);
                for (String help : HELP) out.println("  " + help);
            }
        }
        return true;
    }

    private static double num(String text) {
        return Double.parseDouble(text);
    }

    private ServerSubLevel cart(String name) {
        ServerSubLevel cart = carts.get(name);
        if (cart == null) throw new IllegalArgumentException("no cart " + name);
        return cart;
    }

    private static BlockPos bearing(ServerSubLevel cart) {
        Vector3d center = CoasterCartResolve.bearingPlotCenter(cart);
        if (center == null) throw new IllegalStateException("the cart has no bearing");
        return BlockPos.containing(center.x, center.y, center.z);
    }

    private static BlockState state(String name) {
        ResourceLocation id = ResourceLocation.parse(name);
        if (!BuiltInRegistries.BLOCK.containsKey(id)) throw new IllegalArgumentException("no block " + id);
        return BuiltInRegistries.BLOCK.get(id).defaultBlockState();
    }

    private void click(String label) {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) throw new IllegalStateException("no screen is open");
        String wanted = label.toLowerCase(Locale.ROOT);
        AbstractWidget chosen = null;
        for (AbstractWidget widget : screen.widgets()) {
            String text = widget.getMessage().getString().toLowerCase(Locale.ROOT);
            // An exact match, ignoring a trailing check mark, wins at once; otherwise the first
            // widget whose label starts with the text is kept, so a short prefix picks the
            // earliest label beginning with it.
            if (text.replaceFirst("\\s*\u2713$", "").equals(wanted)) {
                chosen = widget;
                break;
            }
            if (chosen == null && text.startsWith(wanted)) chosen = widget;
        }
        if (chosen == null) throw new IllegalArgumentException("no widget labelled " + label);
        out.println("clicked " + chosen);
        chosen.onClick();
    }

    private void show(String name) {
        ServerSubLevel cart = cart(name);
        Pose3d pose = cart.logicalPose();
        out.println("cart " + name + " " + cart.getUniqueId() + (cart.isRemoved() ? " (removed)" : ""));
        out.println("  pose " + pose);
        var handle = SubLevelPhysicsSystem.get(host.serverLevel).getPhysicsHandle(cart);
        if (handle != null) {
            out.println("  velocity " + fmt(handle.getLinearVelocity(new Vector3d())) + " spin " + fmt(handle.getAngularVelocity(new Vector3d())));
        }
        out.println("  data " + cart.getUserDataTag());
        out.println("  track " + (CoasterCartTrackSnap.isBearingDisengaged(cart) ? "detached" : "attached")
                + ", train " + CoasterCartTrainLinkConstraint.getTrainLinkedCartIds(cart));
        out.println("  client membership scan invalidated " + dev.silvergold.simulatedcoasters.client.cart.CoasterCartClientMembership.INVALIDATIONS
                .getOrDefault(cart.getUniqueId(), 0) + " time(s)");
        Vector3d center = CoasterCartResolve.bearingPlotCenter(cart);
        if (center == null) out.println("  no bearing; blocks round the plot centre:");
        BlockPos bearing = center == null ? cart.getPlot().getCenterBlock() : BlockPos.containing(center.x, center.y, center.z);
        for (int y = -1; y <= 1; y++)
            for (int z = -1; z <= 1; z++)
                for (int x = -1; x <= 1; x++) {
                    BlockState state = host.serverLevel.getBlockState(bearing.offset(x, y, z));
                    if (!state.isAir()) out.println("  block " + x + " " + y + " " + z + ": " + state);
                }
        for (Entity entity : host.serverLevel.getEntities()) {
            if (entity.blockPosition().equals(bearing) && !(entity instanceof net.minecraft.world.entity.player.Player)) {
                out.println("  " + entity.getClass().getSimpleName() + " at " + entity.position() + " data " + entity.getPersistentData()
                        + " passengers " + entity.getPassengers().size() + (entity.getPassengers().contains(host.player) ? " (the player)" : ""));
            }
        }
    }

    private static String fmt(Vector3d v) {
        return String.format(Locale.ROOT, "(%.3f, %.3f, %.3f)", v.x, v.y, v.z);
    }

    private void printScreen(Screen screen) {
        if (screen == null) {
            out.println("no screen open");
            return;
        }
        out.println(describe(screen));
    }

    private static String describe(Screen screen) {
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, 0, 0, 0.0F);
        StringBuilder text = new StringBuilder("screen \"" + screen.getTitle().getString() + "\"");
        graphics.lines.forEach(line -> text.append("\n  ").append(line));
        screen.widgets().forEach(widget -> text.append("\n  ").append(widget));
        return text.toString();
    }

    /** Prints a screen that opened, changed or closed, and the messages shown to the player. */
    private void report() {
        Screen screen = Minecraft.getInstance().screen;
        String now = screen == null ? "" : describe(screen);
        // The screen is compared by its rendered description, so a change of text or widgets on
        // the same screen is reported too, not only opening or closing.
        if (!now.equals(lastScreen)) {
            out.println(screen == null ? "screen closed" : "screen now: " + now);
            lastScreen = now;
        }
        PacketDistributor.SENT.forEach(payload -> out.println("sent " + payload));
        // SENT and each player's messages are cleared after printing, so every report shows only
        // what happened since the previous command.
        PacketDistributor.SENT.clear();
        for (var player : List.of(host.player, host.clientPlayer)) {
            player.messages.forEach(message -> out.println("message " + message));
            player.messages.clear();
        }
        Entity vehicle = host.player.getVehicle();
        if (vehicle != null) out.println("riding " + vehicle.getClass().getSimpleName() + " at " + vehicle.position());
    }
}
