/*
 * Client-only mod entry point that wires model loading, rendering, tick and cleanup listeners onto
 * the mod and game event buses. At model bake it checks that every ski collider state and the ski
 * bearing displace no water and match their expected collision shapes, and throws if not. It then
 * caches the baked standalone carriage models by id, checking the Classic Coaster and ski models
 * for missing textures and non-finite vertices. Each client tick it requests a full skin snapshot
 * once per level and refreshes bearing topology and render masks. After block entities render, it
 * draws each non-native cart's bearing and underbody models using the cart's render context.
 * MODELS and requestedSnapshotFor are the shared state, and both are reset on reload, unload or
 * logout.
 */
package solnerio.coaster.skins.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;

import dev.ryanhcode.sable.physics.config.block_properties.PhysicsBlockPropertyHelper;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.silvergold.simulatedcoasters.SimulatedCoastersBlocks;
import dev.silvergold.simulatedcoasters.client.cart.CoasterCartClientFrameCache;
import dev.silvergold.simulatedcoasters.client.cart.CoasterCartClientMembership;
import dev.silvergold.simulatedcoasters.client.sound.CoasterCartRailSoundCache;
import dev.silvergold.simulatedcoasters.client.track.graph.CoasterPathGraphManagerClient;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartBlock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import solnerio.coaster.skins.CreateCoasterSkins;
import solnerio.coaster.skins.client.model.PreciseElementsLoader;
import solnerio.coaster.skins.network.CartSkinNetwork;
import solnerio.coaster.skins.ski.SkiBearingState;
import solnerio.coaster.skins.ski.SkiColliderBlock;
import solnerio.coaster.skins.ski.SkiShapes;
import solnerio.coaster.skins.skin.CartSkinTargets;
import solnerio.coaster.skins.skin.ClassicLivery;
import solnerio.coaster.skins.skin.SkinCatalog;
import solnerio.coaster.skins.skin.SkinDefinition;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Quaternionf;

@Mod(value = CreateCoasterSkins.MODID, dist = Dist.CLIENT)
public final class CoasterSkinClient {
    /**
     * Baked models keyed by model id, rebuilt on every bake. An id can map to null when no baked
     * model was found for it, and hasModel and the render paths treat that the same as absent.
     */
    private static final Map<ResourceLocation, BakedModel> MODELS =
            Collections.synchronizedMap(new HashMap<>());
    /**
     * The level a snapshot request was last sent for, compared by identity, so any new ClientLevel
     * instance triggers a new request.
     */
    private static ClientLevel requestedSnapshotFor;

    public CoasterSkinClient(IEventBus modBus) {
        // Registers the custom geometry loader used by the carriage models.
        modBus.addListener((ModelEvent.RegisterGeometryLoaders e) -> e.register(
                ResourceLocation.fromNamespaceAndPath(CreateCoasterSkins.MODID, "precise_elements"),
                PreciseElementsLoader.INSTANCE));
        // Register the standalone carriage models and cache them once baked.
        modBus.addListener(CoasterSkinClient::registerModels);
        // Bake-time checks and model caching run on ModifyBakingResult, after the standalone
        // models registered below have been baked.
        modBus.addListener(CoasterSkinClient::cacheModels);
        NeoForge.EVENT_BUS.addListener(CoasterSkinClient::render);
        NeoForge.EVENT_BUS.addListener(PlatformOutlineClient::render);
        NeoForge.EVENT_BUS.addListener(ClassicSeatClient::onUse);
        NeoForge.EVENT_BUS.addListener(ClassicSeatClient::render);
        NeoForge.EVENT_BUS.addListener(ClassicSeatClient::hideVanillaOutline);
        NeoForge.EVENT_BUS.addListener(CoasterSkinClient::onLevelUnload);
        NeoForge.EVENT_BUS.addListener(CoasterSkinClient::onLogout);
        NeoForge.EVENT_BUS.addListener(CoasterSkinClient::onClientTick);
        NeoForge.EVENT_BUS.addListener(CartBearingTopology::onChunkLoad);
    }

    /**
     * The ids registered here must match those cacheModels looks up; a standalone model not
     * registered here is not in the bake result, and its cache entry would be null.
     */
    private static void registerModels(ModelEvent.RegisterAdditional event) {
        for (var livery : ClassicLivery.values()) {
            for (String part : new String[] {"cart", "cart_dual", "underbody", "wheel"}) {
                event.register(ModelResourceLocation.standalone(livery.model(part)));
            }
        }
        for (SkinDefinition definition : SkinCatalog.ALL) {
            if (definition.bearingModel() != null) {
                event.register(ModelResourceLocation.standalone(definition.bearingModel()));
            }
            if (definition.underbodyModel() != null) {
                event.register(ModelResourceLocation.standalone(definition.underbodyModel()));
            }
            if (definition.wheelModel() != null) {
                event.register(ModelResourceLocation.standalone(definition.wheelModel()));
            }
        }
    }

    /**
     * A nonzero displacement volume for any collider state or the ski bearing throws, which aborts
     * the model bake.
     */
    private static void cacheModels(ModelEvent.ModifyBakingResult event) {
        for (BlockState state :
                CreateCoasterSkins.SKI_COLLIDER.get().getStateDefinition().getPossibleStates()) {
            if (PhysicsBlockPropertyHelper.getVolume(state) != 0D) {
                throw new IllegalStateException(
                        "Ski collider retained passive water displacement: " + state);
            }
        }
        // The ski bearing variant is the cart block's default state with SKI set.
        BlockState bearing =
                SimulatedCoastersBlocks.COASTER_CART_BLOCK.get()
                        .defaultBlockState()
                        .setValue(SkiBearingState.SKI, true);
        if (PhysicsBlockPropertyHelper.getVolume(bearing) != 0D) {
            throw new IllegalStateException("Ski bearing retained passive water displacement");
        }
        LogUtils.getLogger()
                .info(
                        "Ski passive water displacement verified: all collider states and Ski bearing are zero");
        verifySkimmerCollisions();
        // Cleared before refilling so entries from an earlier bake do not survive a resource
        // reload.
        MODELS.clear();
        for (var livery : ClassicLivery.values()) {
            for (String part : new String[] {"cart", "cart_dual", "underbody", "wheel"}) {
                cache(event, livery.model(part));
            }
        }
        for (SkinDefinition definition : SkinCatalog.ALL) {
            cache(event, definition.bearingModel());
            cache(event, definition.underbodyModel());
            cache(event, definition.wheelModel());
        }
    }

    /**
     * Uses EmptyBlockGetter so each shape depends only on the block state. Both SNAP_ENGAGED
     * values are checked for the native and ski variants, then every ski collider state.
     */
    private static void verifySkimmerCollisions() {
        var empty = EmptyBlockGetter.INSTANCE;
        var block = SimulatedCoastersBlocks.COASTER_CART_BLOCK.get();
        for (boolean engaged : new boolean[] {false, true}) {
            var nativeState =
                    block.defaultBlockState()
                            .setValue(SkiBearingState.SKI, false)
                            .setValue(CoasterCartBlock.SNAP_ENGAGED, engaged);
            var ski = nativeState.setValue(SkiBearingState.SKI, true);
            requireSameCollision(
                    block.getSubLevelCollisionShape(empty, ski),
                    SkiShapes.BEARING,
                    "Skimmer bearing physics");
            requireSameCollision(
                    ski.getCollisionShape(empty, BlockPos.ZERO),
                    SkiShapes.BEARING,
                    "Skimmer player collision");
            requireSameCollision(
                    block.getSubLevelCollisionShape(empty, nativeState),
                    engaged ? Shapes.box(0, 0.5, 0, 1, 1, 1) : Shapes.block(),
                    "Native cart physics");
        }
        var collider = CreateCoasterSkins.SKI_COLLIDER.get();
        for (var state : collider.getStateDefinition().getPossibleStates()) {
            // Inactive collider states must have no collision. Active ones use SEGMENT minus one
            // as the shape index, so SEGMENT 1 maps to index 0.
            VoxelShape expected =
                    state.getValue(SkiColliderBlock.ACTIVE)
                            ? SkiShapes.shape(
                                    state.getValue(SkiColliderBlock.RIGHT),
                                    state.getValue(SkiColliderBlock.SEGMENT) - 1,
                                    state.getValue(SkiColliderBlock.REVERSED))
                            : Shapes.empty();
            requireSameCollision(
                    collider.getSubLevelCollisionShape(empty, state),
                    expected,
                    "Skimmer ski physics");
        }
        LogUtils.getLogger()
                .info(
                        "Skimmer collision hooks verified: thin bearing retained on/off rails; attached ski physics disabled; player and Native collisions preserved");
    }

    private static void requireSameCollision(VoxelShape actual, VoxelShape expected, String label) {
        // NOT_SAME is non-empty wherever exactly one shape has volume, so only identical shapes
        // pass.
        if (Shapes.joinIsNotEmpty(actual, expected, BooleanOp.NOT_SAME)) {
            throw new IllegalStateException(label + " does not match the expected collision shape");
        }
    }

    /**
     * Parts a skin lacks arrive as null ids and are skipped. A model id whose bake result is
     * missing is still stored, as null.
     */
    private static void cache(ModelEvent.ModifyBakingResult event, ResourceLocation id) {
        if (id == null) return;
        BakedModel model = event.getModels().get(ModelResourceLocation.standalone(id));
        MODELS.put(id, model);
        if ((id.getPath().startsWith("coaster/classic_coaster/")
                        || id.getPath().startsWith("coaster/ski/"))
                && model != null) {
            var quads = new ArrayList<BakedQuad>();
            // A fixed seed gives the same quad selection on every bake.
            var random = RandomSource.create(917L);
            // Quads with a null side are the unculled ones, and each direction adds its culled
            // faces, so together they cover the whole model.
            quads.addAll(model.getQuads(null, null, random));
            for (var direction : Direction.values()) {
                quads.addAll(model.getQuads(null, direction, random));
            }
            var particle =
                    model.getParticleIcon(ModelData.EMPTY)
                            .contents()
                            .name();
            // A missing particle or face texture only logs a warning, while bad geometry below
            // throws.
            if (particle.equals(MissingTextureAtlasSprite.getLocation())) {
                LogUtils.getLogger()
                        .warn("Carriage model has a missing particle texture: {}", id);
            }
            for (var quad : quads) {
                if (quad.getSprite()
                        .contents()
                        .name()
                        .equals(MissingTextureAtlasSprite.getLocation())) {
                    LogUtils.getLogger()
                            .warn("Carriage model has a missing face texture: {}", id);
                }
                int[] vertices = quad.getVertices();
                // Each quad holds four vertices; check the x, y, z position of each.
                int stride = vertices.length / 4;
                for (int vertex = 0; vertex < 4; vertex++) {
                    for (int component = 0; component < 3; component++) {
                        float value =
                                Float.intBitsToFloat(vertices[vertex * stride + component]);
                        // A NaN or infinite coordinate aborts the bake.
                        if (!Float.isFinite(value)) {
                            throw new IllegalStateException(
                                    "Classic Coaster has non-finite baked geometry: " + id);
                        }
                    }
                }
            }
            LogUtils.getLogger()
                    .info(
                            "Baked carriage {}: {} quads, particle texture {}",
                            id,
                            quads.size(),
                            particle);
        }
    }

    /**
     * True only when the id was cached with a non-null baked model.
     */
    public static boolean hasModel(ResourceLocation id) {
        return id != null && MODELS.get(id) != null;
    }

    /** Bearing model id for a cart; Classic Coaster carts use their livery's single or dual cart model. */
    public static ResourceLocation bearingModelFor(SubLevel sub) {
        // Classic Coaster carts pick the livery's cart model by the cached dual flag, for example
        // "cart_dual" when dual is set, while other skins use their own bearing model.
        var skin = skinFor(sub);
        return skin == SkinCatalog.CLASSIC_COASTER
                ? ClientSkinState.livery(sub.getLevel().dimension(), sub.getUniqueId()).model(ClientSkinState.dual(sub.getLevel().dimension(), sub.getUniqueId()) ? "cart_dual" : "cart")
                : skin.bearingModel();
    }

    /**
     * Only Classic Coaster carts swap in the livery's part; every other skin gets the given
     * fallback.
     */
    private static ResourceLocation classicPartModel(SubLevel sub, String part, ResourceLocation fallback) {
        return skinFor(sub) == SkinCatalog.CLASSIC_COASTER
                ? ClientSkinState.livery(sub.getLevel().dimension(), sub.getUniqueId()).model(part)
                : fallback;
    }

    /**
     * Falls back to the caller's original model when the chosen id is null or has no cached model.
     */
    public static BakedModel wheelModelFor(SubLevel sub, BakedModel original) {
        var model = MODELS.get(classicPartModel(sub, "wheel", skinFor(sub).wheelModel()));
        return model == null ? original : model;
    }

    /**
     * Sub-levels that CartSkinTargets does not treat as carts always count as native, whatever the
     * cache holds.
     */
    public static SkinDefinition skinFor(SubLevel sub) {
        return CartSkinTargets.isCart(sub)
                ? ClientSkinState.get(sub.getLevel().dimension(), sub.getUniqueId())
                : SkinCatalog.NATIVE;
    }

    /** Resolve the skin of the cart occupying a bearing cell. */
    public static SkinDefinition skinAtBearingCell(Level level, BlockPos cell) {
        // The one-element array lets the lambda record a result. If several carts contain the
        // cell, the last one visited wins; if none does, the result is native.
        if (!(level instanceof ClientLevel clientLevel)) return SkinCatalog.NATIVE;
        SkinDefinition[] match = {SkinCatalog.NATIVE};
        CoasterCartClientMembership.forEachCart(clientLevel, sub -> {
            if (CoasterCartClientMembership.scan(sub).cells().contains(cell)) {
                match[0] = skinFor(sub);
            }
        });
        return match[0];
    }

    /**
     * Only the unloaded level's dimension is dropped from the skin cache. Resetting
     * requestedSnapshotFor makes the next tick request a fresh snapshot.
     */
    private static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ClientLevel clientLevel) {
            ClientSkinState.clear(clientLevel.dimension());
            CartBearingRenderMask.clear();
            CartBearingTopology.clear();
            if (requestedSnapshotFor == clientLevel) requestedSnapshotFor = null;
        }
    }

    /**
     * Logging out drops every dimension's skin state and clears the snapshot marker, so the next
     * session requests again.
     */
    private static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        ClientSkinState.clearAll();
        CartBearingRenderMask.clear();
        CartBearingTopology.clear();
        requestedSnapshotFor = null;
    }

    /** Requests the full skin snapshot once per client level, as soon as a player and connection exist. */
    private static void onClientTick(ClientTickEvent.Post event) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level != null) {
            var mc = Minecraft.getInstance();
            // Until both a player and a connection exist, the request is retried on each tick
            // rather than being marked as sent.
            if (requestedSnapshotFor != level && mc.player != null && mc.getConnection() != null) {
                PacketDistributor.sendToServer(new CartSkinNetwork.RequestSkins());
                requestedSnapshotFor = level;
            }
            // Topology and render masks are refreshed on every tick while a level is loaded,
            // whether or not a request was sent.
            CartBearingTopology.refresh(level);
            CartBearingRenderMask.refresh(level);
        }
    }

    private static void render(RenderLevelStageEvent event) {
        // Nothing is drawn before models are cached, or at any stage other than after block
        // entities.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES || MODELS.isEmpty()) return;
        var mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) return;
        // The partial tick takes into account whether the level's tick rate runs normally, and the
        // same value feeds the frame cache and every cart's render context.
        float serverPartial = event.getPartialTick().getGameTimeDeltaPartialTick(level.tickRateManager().runsNormally());
        CoasterCartClientFrameCache.beginRenderFrame(level, serverPartial);
        Vec3 cam = event.getCamera().getPosition();
        var pose = event.getPoseStack();
        var buffers = mc.renderBuffers().bufferSource();
        var blockRenderer = mc.getBlockRenderer().getModelRenderer();
        var random = RandomSource.create(917);
        BlockState modelState = SimulatedCoastersBlocks.COASTER_CART_BLOCK.get().defaultBlockState();
        // For example, an effective render distance of 12 chunks gives 13 × 16 × √2 ≈ 294 blocks,
        // and 96 is the floor. The check below compares squared distances to avoid a square root.
        double maxDistance = Math.max(96, (mc.options.getEffectiveRenderDistance() + 1) * 16.0 * Math.sqrt(2.0));
        CoasterCartClientMembership.forEachCart(level, sub -> {
            var skin = skinFor(sub);
            // Carts with the native skin are skipped here.
            if (skin == SkinCatalog.NATIVE) return;
            var context = CoasterCartClientFrameCache.resolveRender(
                    level,
                    sub,
                    CoasterPathGraphManagerClient.get(level),
                    CoasterCartRailSoundCache.openPathEndRefs(),
                    serverPartial);
            if (context == null) return;
            Vec3 origin = context.sampleVisual();
            if (origin.distanceToSqr(cam) > maxDistance * maxDistance) return;
            BlockPos basePos = context.representativePlotPos();
            var baseState = level.getBlockState(basePos);
            // Skip the cart if its representative cell no longer holds a cart block.
            if (!baseState.is(SimulatedCoastersBlocks.COASTER_CART_BLOCK.get())) return;
            // Ski carts sample light just above the centre of the base cell, moved into world
            // space by the visual pose; other skins sample at the visual origin.
            Vec3 lightOrigin = skin == SkinCatalog.SKI
                    ? context.visualPose().transformPosition(Vec3.atLowerCornerOf(basePos).add(0.5D, 1.05D, 0.5D))
                    : origin;
            int light = LevelRenderer.getLightColor(level, BlockPos.containing(lightOrigin));

            // The gate uses the skin's own bearing model, while the model drawn comes from
            // bearingModelFor, which for Classic Coaster is the livery's cart model. Positions are
            // made camera-relative before the body rotation and facing are applied.
            if (skin.bearingModel() != null) {
                BakedModel model = MODELS.get(bearingModelFor(sub));
                if (model != null) {
                    Vec3 anchor = context.visualPose().transformPosition(Vec3.atLowerCornerOf(basePos));
                    pose.pushPose();
                    pose.translate(anchor.x - cam.x, anchor.y - cam.y, anchor.z - cam.z);
                    pose.mulPose(context.qBody());
                    orientModel(pose, sub);
                    draw(blockRenderer, model, modelState, random, pose, buffers, light);
                    pose.popPose();
                }
            }
            if (skin.underbodyModel() != null) {
                BakedModel under = MODELS.get(classicPartModel(sub, "underbody", skin.underbodyModel()));
                if (under != null) {
                    // Underbody follows the path orientation when available, otherwise the cart body.
                    pose.pushPose();
                    if (context.qPath() != null && context.pathAnchorBottom() != null) {
                        // Pivot at the path anchor, rotate by the path quaternion, then centre the block model on it.
                        Vec3 anchor = context.pathAnchorBottom();
                        pose.translate(anchor.x - cam.x, anchor.y - cam.y, anchor.z - cam.z);
                        pose.mulPose(context.qPath());
                        pose.translate(-0.5, -0.5, -0.5);
                    } else {
                        Vec3 anchor = context.visualPose().transformPosition(Vec3.atLowerCornerOf(basePos));
                        pose.translate(anchor.x - cam.x, anchor.y - cam.y, anchor.z - cam.z);
                        pose.mulPose(context.qBody());
                    }
                    orientModel(pose, sub);
                    draw(blockRenderer, under, modelState, random, pose, buffers, light);
                    pose.popPose();
                }
            }
        });
        // One flush after every cart has been queued.
        buffers.endBatch();
    }

    /** Per-cart facing: 180deg around the vertical axis through the block centre. */
    public static void orientModel(PoseStack pose, SubLevel sub) {
        // Carts with no cached facing are not turned. For a reversed cart the corner (0,0,0) ends
        // up at (1,0,1), so the model stays within its block cell.
        if (ClientSkinState.reversed(sub.getLevel().dimension(), sub.getUniqueId())) {
            pose.translate(0.5, 0, 0.5);
            pose.mulPose(new Quaternionf().rotationY(Mth.PI));
            pose.translate(-0.5, 0, -0.5);
        }
    }

    /**
     * Draws the model once for each render type it reports, with white tint, no overlay and the
     * given packed light.
     */
    private static void draw(ModelBlockRenderer renderer, BakedModel model, BlockState state,
                             RandomSource random, PoseStack pose, MultiBufferSource.BufferSource buffers, int light) {
        for (RenderType type : model.getRenderTypes(state, random, ModelData.EMPTY)) {
            renderer.renderModel(pose.last(), buffers.getBuffer(type), state, model,
                    1, 1, 1, light, OverlayTexture.NO_OVERLAY, ModelData.EMPTY, type);
        }
    }
}
