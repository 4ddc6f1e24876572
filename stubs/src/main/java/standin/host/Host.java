// Stand-in host: loads the mod (constructs its @Mod classes on the mod bus, registers its
// @EventBusSubscriber classes on the game bus, posts the start-up events) and runs the game: one
// server level with its client mirror and one player, ticks, frames and the player's hands.
package standin.host;

import com.mojang.blaze3d.vertex.PoseStack;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.neoforge.event.ForgeSableSubLevelAddedEvent;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import dev.silvergold.simulatedcoasters.SimulatedCoasters;
import dev.silvergold.simulatedcoasters.SimulatedCoastersBlocks;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RenderHighlightEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.joml.Quaterniond;

public final class Host {
    public static final double TICK_SECONDS = 0.05;
    private static Host instance;

    public final IEventBus modBus = BusBuilder.builder().build();
    /** What start-up did, in order, for the console to print and the tests to read. */
    public final List<String> startLog = new ArrayList<>();
    public final List<Object> mods = new ArrayList<>();
    public final Map<ModelResourceLocation, BakedModel> bakedModels = new LinkedHashMap<>();
    public ServerLevel serverLevel;
    public ClientLevel clientLevel;
    public ServerPlayer player;
    public LocalPlayer clientPlayer;

    private Host() {
    }

    /** Loads the mod once per process and starts a fresh world. */
    public static synchronized Host boot() {
        if (instance == null) {
            instance = new Host();
            instance.load();
        }
        instance.newWorld();
        return instance;
    }

    private void load() {
        // The host programs' own content exists before any mod is constructed.
        Blocks.AIR.defaultBlockState();
        Items.AIR.toString();
        SimulatedCoastersBlocks.COASTER_CART_BLOCK.get();
        SimulatedCoasters.MAIN_CREATIVE_TAB.get();
        com.simibubi.create.AllItems.WRENCH.get();
        BuiltInRegistries.CREATIVE_MODE_TAB.register(ResourceLocation.withDefaultNamespace("building_blocks"), new CreativeModeTab(Component.literal("Building Blocks")));

        List<String> modClasses = new ArrayList<>(ModScanner.modClasses());
        modClasses.sort(Comparator.comparing(ModScanner::clientOnly));
        for (String name : modClasses) {
            try {
                mods.add(Class.forName(name).getConstructor(IEventBus.class).newInstance(modBus));
                startLog.add("constructed mod " + name);
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Cannot construct mod " + name, exception);
            }
        }
        for (String name : ModScanner.subscriberClasses()) {
            try {
                NeoForge.EVENT_BUS.register(Class.forName(name));
                startLog.add("registered subscriber " + name);
            } catch (ClassNotFoundException exception) {
                throw new IllegalStateException("Cannot load subscriber " + name, exception);
            }
        }
        // The client copy of each new sub-level is built directly from the server object at the
        // highest priority, with no network sync between them as a real client and server have.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ForgeSableSubLevelAddedEvent.class, event -> mirror(event.getSubLevel()));

        // Only the block and item registries get a RegisterEvent here, while NeoForge posts one
        // for every registry.
        modBus.post(new RegisterEvent(BuiltInRegistries.BLOCK));
        modBus.post(new RegisterEvent(BuiltInRegistries.ITEM));
        startLog.add("posted registration");
        modBus.post(new RegisterPayloadHandlersEvent());
        startLog.add("posted payload registration");
        for (ResourceLocation id : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) {
            CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(id);
            modBus.post(new BuildCreativeModeTabContentsEvent(tab, ResourceKey.create(Registries.CREATIVE_MODE_TAB, id)));
        }
        startLog.add("posted creative tab contents");
        loadModels();
        HostAgent.audit();
        startLog.add("mixins applied cleanly");
    }

    /** The model events: loaders, extra models, baking from the mod's assets, then the baked result. */
    public void loadModels() {
        ModelEvent.RegisterGeometryLoaders loaders = modBus.post(new ModelEvent.RegisterGeometryLoaders());
        ModelEvent.RegisterAdditional additional = modBus.post(new ModelEvent.RegisterAdditional());
        bakedModels.clear();
        bakedModels.putAll(Models.bake(additional.getModels(), loaders.getLoaders()));
        modBus.post(new ModelEvent.ModifyBakingResult(bakedModels));
        startLog.add("posted model events (" + additional.getModels().size() + " extra models)");
    }

    private void newWorld() {
        if (serverLevel != null) {
            NeoForge.EVENT_BUS.post(new LevelEvent.Unload(clientLevel));
            NeoForge.EVENT_BUS.post(new LevelEvent.Unload(serverLevel));
        }
        serverLevel = new ServerLevel(Level.OVERWORLD);
        clientLevel = new ClientLevel(Level.OVERWORLD);
        // Each server block change is written straight into the client chunk, in place of the
        // block-update packets a real server sends.
        serverLevel.blockChanges = (pos, state) -> clientLevel.getChunkAt(pos).setBlockState(pos, state, false);
        player = new ServerPlayer(serverLevel);
        clientPlayer = new LocalPlayer(clientLevel);
        serverLevel.addFreshEntity(player);
        clientLevel.addFreshEntity(clientPlayer);
        // Packets reach only this one player pair: any other server player maps to no client.
        PacketDistributor.clientOf = server -> server == player ? clientPlayer : null;
        PacketDistributor.serverPlayer = () -> player;
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.screen = null;
        minecraft.hitResult = null;
        minecraft.level = clientLevel;
        minecraft.player = clientPlayer;
        minecraft.setConnection(new ClientPacketListener());
        moveTo(0.5, 64.0, 0.5);
    }

    /** The client's copy of a new server sub-level: same id, plot and pose. */
    private void mirror(ServerSubLevel sub) {
        if (sub.getLevel() != serverLevel) return;
        LevelPlot plot = new LevelPlot(clientLevel, sub.getPlot().getCenterBlock());
        SubLevelContainer.getContainer(clientLevel).add(new ClientSubLevel(clientLevel, sub.getUniqueId(), plot, sub.logicalPose()));
    }

    // The player, kept the same on both sides.

    public void moveTo(double x, double y, double z) {
        player.setPos(x, y, z);
        clientPlayer.setPos(x, y, z);
    }

    /** Turns the player so its eyes look at the point. */
    public void lookAt(double x, double y, double z) {
        Vec3 eye = player.getEyePosition();
        double dx = x - eye.x, dy = y - eye.y, dz = z - eye.z;
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float pitch = (float) Math.toDegrees(-Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        turn(yaw, pitch);
    }

    public void turn(float yaw, float pitch) {
        for (Player each : List.of(player, clientPlayer)) {
            each.setYRot(yaw);
            each.setXRot(pitch);
        }
    }

    public void hold(ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        clientPlayer.setItemInHand(InteractionHand.MAIN_HAND, stack);
    }

    public void sneak(boolean sneaking) {
        player.setShiftKeyDown(sneaking);
        clientPlayer.setShiftKeyDown(sneaking);
    }

    public ServerSubLevel serverCart(SubLevel sub) {
        return sub == null ? null : (ServerSubLevel) SubLevelContainer.getContainer(serverLevel).getSubLevel(sub.getUniqueId());
    }

    // The game.

    public void serverTick() {
        // LevelTickEvent.Post is posted before the entities tick, and no Pre event is posted,
        // whereas the game posts Pre before and Post after a level's tick.
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(serverLevel));
        for (Entity entity : List.copyOf(serverLevel.getEntities())) {
            if (!entity.isRemoved()) entity.tick();
        }
        SubLevelPhysicsSystem.get(serverLevel).step(TICK_SECONDS);
    }

    public void clientTick() {
        // Only the event is posted: client entities and the client level do not tick here.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            serverTick();
            clientTick();
        }
    }

    /** What the client player's crosshair hits: a block in the world or in a sub-level (plot coordinates). */
    public BlockHitResult pick() {
        Vec3 eye = clientPlayer.getEyePosition();
        double reach = clientPlayer.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.BLOCK_INTERACTION_RANGE);
        return clientLevel.clip(new ClipContext(eye, eye.add(clientPlayer.getViewVector(1.0F).scale(reach)),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, clientPlayer));
    }

    /** One frame: the render stages, sub-level blocks, the stock cart renderers and the block highlight. */
    public List<String> frame() {
        Minecraft minecraft = Minecraft.getInstance();
        BlockHitResult hit = pick();
        minecraft.hitResult = hit;
        Camera camera = new Camera(clientPlayer.getEyePosition());
        Draws.camera = camera.getPosition();
        PoseStack poseStack = new PoseStack();
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.ORDER) {
            if (stage == RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS) Frames.renderSubLevels(this, camera);
            if (stage == RenderLevelStageEvent.Stage.AFTER_ENTITIES) Frames.renderCarts(this, camera, poseStack);
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, poseStack, minecraft.getTimer(), camera));
        }
        if (hit.getType() == HitResult.Type.BLOCK) {
            Frames.intoSubLevel(this, camera, hit, poseStack);
            var event = NeoForge.EVENT_BUS.post(new RenderHighlightEvent.Block(camera, hit, poseStack, minecraft.renderBuffers().bufferSource()));
            if (!event.isCanceled()) Draws.record("block outline at " + hit.getBlockPos());
        }
        return Draws.take();
    }

    // The player's hands.

    /** The use key: the key event first; a cancelled event does nothing more. */
    public void useKey() {
        var event = NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(true, InteractionHand.MAIN_HAND));
        if (!event.isCanceled()) rightClick();
    }

    /** Right-click: RightClickBlock on the client then the server, then the item's use or block placement into a replaceable (air or fluid) cell. */
    public void rightClick() {
        BlockHitResult hit = pick();
        if (hit.getType() != HitResult.Type.BLOCK) return;
        var clientEvent = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(clientPlayer, InteractionHand.MAIN_HAND, hit.getBlockPos(), hit));
        ItemStack stack = player.getMainHandItem();
        if (!clientEvent.isCanceled()) stack.getItem().useOn(new UseOnContext(clientLevel, clientPlayer, InteractionHand.MAIN_HAND, hit));
        var serverEvent = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, hit.getBlockPos(), hit));
        if (serverEvent.isCanceled()) return;
        InteractionResult result = stack.getItem().useOn(new UseOnContext(serverLevel, player, InteractionHand.MAIN_HAND, hit));
        if (result == InteractionResult.PASS && stack.getItem() instanceof BlockItem blockItem) {
            BlockPos target = hit.getBlockPos().relative(hit.getDirection());
            BlockState state = blockItem.getBlock().defaultBlockState(), there = serverLevel.getBlockState(target);
            // Only an air or fluid cell next to the hit face takes the block; the game also lets a
            // placement replace replaceable blocks, including the clicked one.
            if (!there.isAir() && there.getFluidState().isEmpty()) return;
            // The place event fires before setBlock, so a cancel just skips it; NeoForge fires it
            // after the block is placed and rolls the placement back on cancel.
            if (!NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(serverLevel, target, state, player)).isCanceled()) {
                serverLevel.setBlock(target, state, 3);
            }
        }
    }

    /** Left-click: LeftClickBlock, then BreakEvent before the block is broken. */
    public void leftClick() {
        BlockHitResult hit = pick();
        if (hit.getType() != HitResult.Type.BLOCK) return;
        BlockPos pos = hit.getBlockPos();
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos, hit.getDirection())).isCanceled()) return;
        BlockState state = serverLevel.getBlockState(pos);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(serverLevel, pos, state, player)).isCanceled()) return;
        // The block turns to air at once, with no mining time and no drops, unlike a survival
        // break in the game.
        serverLevel.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** Logs out and back in: the client level goes away and a new one mirrors the server again. */
    public void relog() {
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(clientLevel));
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        clientLevel = new ClientLevel(Level.OVERWORLD);
        serverLevel.blockChanges = (pos, state) -> clientLevel.getChunkAt(pos).setBlockState(pos, state, false);
        for (var chunk : serverLevel.getChunks()) {
            chunk.forEachBlock(state -> !state.isAir(), (pos, state) -> clientLevel.getChunkAt(pos).setBlockState(pos, state, false));
        }
        for (ServerSubLevel sub : SubLevelContainer.getContainer(serverLevel).getAllSubLevels()) mirror(sub);
        // Only the player comes back into the new client level; other entities are not sent again
        // as they would be on a real login.
        clientLevel.getEntities().clear();
        clientPlayer.setLevel(clientLevel);
        clientLevel.addFreshEntity(clientPlayer);
        Minecraft.getInstance().level = clientLevel;
        Minecraft.getInstance().screen = null;
    }

    /** A new cart in the server level, its bearing centre at the point, facing yaw degrees. */
    public ServerSubLevel cart(double x, double y, double z, double yawDegrees) {
        return Carts.spawn(serverLevel, x, y, z, new Quaterniond().rotateY(Math.toRadians(-yawDegrees)));
    }

    public static Pose3d poseOf(SubLevel sub) {
        return sub.logicalPose();
    }
}
