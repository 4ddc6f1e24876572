/*
 * Defines the custom payloads that carry cart skin settings between client and server, together
 * with the server handlers that apply them. Each client request runs on the main thread through
 * enqueueWork, finds the cart by UUID in the sender's level, and must pass isAuthorizedTarget
 * before CartSkinData is changed. Accepted changes end with CartSkinSync.broadcast. The seating,
 * rider and livery handlers answer a rejected request by sending only the sender a one-entry
 * SyncSkins with the cart's current values. OpenSelector and SyncSkins travel to the client and
 * are passed to ClientSkinPackets.
 */
package solnerio.coaster.skins.network;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartResolve;

import java.util.List;
import java.util.UUID;

import solnerio.coaster.skins.CreateCoasterSkins;
import solnerio.coaster.skins.client.ClientSkinPackets;
import solnerio.coaster.skins.interaction.IndustrialPlatformSurface;
import solnerio.coaster.skins.platform.PlatformSupportManager;
import solnerio.coaster.skins.seat.ClassicSeatInteraction;
import solnerio.coaster.skins.seat.ClassicSeatTargeting;
import solnerio.coaster.skins.ski.SkiManager;
import solnerio.coaster.skins.skin.CartFacing;
import solnerio.coaster.skins.skin.CartSkinData;
import solnerio.coaster.skins.skin.CartSkinTargets;
import solnerio.coaster.skins.skin.ClassicLivery;
import solnerio.coaster.skins.skin.SkinCatalog;
import solnerio.coaster.skins.skin.SkinDefinition;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.joml.Vector3d;

public final class CartSkinNetwork {
    private CartSkinNetwork() {
    }

    /**
     * The string given to the registrar is the channel version that NeoForge compares between
     * client and server, so it must be the same on both sides. Five of the client-to-server
     * payloads go to named handlers, RequestSkins is handled inline, and the last two
     * registrations are client-bound.
     */
    public static void registerPayloads(final RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("7");
        registrar.playToServer(SelectSkin.TYPE, SelectSkin.CODEC, CartSkinNetwork::handleSelection);
        registrar.playToServer(SetSeated.TYPE, SetSeated.CODEC, CartSkinNetwork::handleSeated);
        registrar.playToServer(SitInCell.TYPE, SitInCell.CODEC, CartSkinNetwork::handleSit);
        registrar.playToServer(SetLivery.TYPE, SetLivery.CODEC, CartSkinNetwork::handleLivery);
        registrar.playToServer(SetRiders.TYPE, SetRiders.CODEC, CartSkinNetwork::handleRiders);
        // Replies to the sender alone with the full skin state. It does no authorization check,
        // because nothing is changed.
        registrar.playToServer(RequestSkins.TYPE, RequestSkins.CODEC, (payload, context) -> context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                CartSkinSync.sendFull(player);
            }
        }));
        registrar.playToClient(OpenSelector.TYPE, OpenSelector.CODEC, CartSkinNetwork::handleOpen);
        registrar.playToClient(SyncSkins.TYPE, SyncSkins.CODEC, CartSkinNetwork::handleSync);
    }

    /**
     * Returns silently when the player fails the target check. Otherwise the payload carries every
     * stored setting, so the screen opens showing the cart's current state.
     */
    public static void openSelector(final ServerPlayer player, final ServerSubLevel cart) {
        if (!isAuthorizedTarget(player, cart)) {
            return;
        }
        PacketDistributor.sendToPlayer(
            player,
            new OpenSelector(
                cart.getUniqueId(),
                CartSkinData.get(cart).id().toString(),
                CartSkinData.seated(cart),
                CartSkinData.dual(cart),
                CartSkinData.livery(cart).id(),
                CartSkinData.reversed(cart)
            )
        );
    }

    /**
     * Four checks must all pass. The player holds the screwdriver in the main hand, the sublevel
     * is a cart in the player's own level, the bearing plot resolves, and the player is alive and
     * not spectating. After that, the player's eye must be within reach of the target bounds.
     */
    private static boolean isAuthorizedTarget(final ServerPlayer player, final ServerSubLevel cart) {
        if (!player.getMainHandItem().is(CreateCoasterSkins.SCREWDRIVER.get())
            || !CartSkinTargets.isCart(cart)
            || cart.getLevel() != player.serverLevel()) {
            return false;
        }
        Vector3d bearing = CoasterCartResolve.bearingPlotCenter(cart);
        if (bearing == null || !player.isAlive() || player.isSpectator()) {
            return false;
        }
        // containing floors each coordinate, giving the block cell that holds the bearing plot
        // center.
        BlockPos bearingPos = BlockPos.containing(bearing.x, bearing.y, bearing.z);
        // Industrial carts are measured against the larger platform surface from
        // IndustrialPlatformSurface, and every other skin against the single block cell.
        AABB bounds = CartSkinData.get(cart) == SkinCatalog.INDUSTRIAL
            ? IndustrialPlatformSurface.bounds(bearingPos)
            : new AABB(bearingPos);
        Vec3 eye = player.getEyePosition();
        // The bounds are in the cart's local frame, so the world eye position is moved into that
        // frame with the inverse of the logical pose before any distance is measured.
        Vector3d eyeLocal = cart.logicalPose().transformPositionInverse(
            new Vector3d(eye.x, eye.y, eye.z),
            new Vector3d()
        );
        // Distance from the eye (in cart-local space) to the nearest point of the bounds, compared with reach
        double range = player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE) + 0.5D;
        // On each axis, the first term is positive when the eye is below the box and the second
        // when it is above, so at most one of them is positive. Inside the box both are zero or
        // less, which gives 0. For example, with eye x at 5 and a box from 0 to 1, dx = max(-5,
        // max(0, 4)) = 4. The squared sum is compared with range squared, so no square root is
        // needed.
        double dx = Math.max(bounds.minX - eyeLocal.x, Math.max(0.0D, eyeLocal.x - bounds.maxX));
        double dy = Math.max(bounds.minY - eyeLocal.y, Math.max(0.0D, eyeLocal.y - bounds.maxY));
        double dz = Math.max(bounds.minZ - eyeLocal.z, Math.max(0.0D, eyeLocal.z - bounds.maxZ));
        return dx * dx + dy * dy + dz * dz <= range * range;
    }

    /**
     * The checks run in a fixed order: the skin id is parsed, the cart is found and authorized,
     * then platform and ski compatibility are checked. Only after all of them pass is any state
     * changed. The rejections before the ski check send nothing back to the client.
     */
    private static void handleSelection(final SelectSkin payload, final IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            // tryParse returns null for a malformed string, and find returns null for an id that
            // is not in the catalog, so both cases end here.
            ResourceLocation id = ResourceLocation.tryParse(payload.skinId());
            SkinDefinition requested = id == null ? null : SkinCatalog.find(id);
            if (requested == null) {
                return;
            }

            ServerLevel level = player.serverLevel();
            ServerSubLevel cart = CoasterCartResolve.findCartById(level, payload.cartId());
            if (cart == null || !isAuthorizedTarget(player, cart)) {
                return;
            }

            if (requested == SkinCatalog.INDUSTRIAL && !PlatformSupportManager.canInstall(cart)) {
                player.displayClientMessage(
                    Component.translatable("message.create_coaster_skins.platform_obstructed"),
                    true
                );
                return;
            }

            // canRemove is checked for every non-industrial choice, even when the cart does not
            // currently carry the industrial skin.
            if (requested != SkinCatalog.INDUSTRIAL && !PlatformSupportManager.canRemove(cart)) {
                player.displayClientMessage(
                    Component.translatable("message.create_coaster_skins.platform_in_use"),
                    true
                );
                return;
            }
            // This is the only rejection in this handler that broadcasts, so clients are resent
            // the cart's unchanged state.
            if (requested == SkinCatalog.SKI && !SkiManager.canInstall(cart)) {
                player.displayClientMessage(
                    Component.translatable("message.create_coaster_skins.ski_obstructed"),
                    true
                );
                CartSkinSync.broadcast(cart);
                return;
            }

            // Skis are removed before the new skin is stored, and only when the cart is leaving
            // the ski skin.
            if (CartSkinData.get(cart) == SkinCatalog.SKI && requested != SkinCatalog.SKI) {
                SkiManager.removeAll(cart);
            }

            // The facing is chosen from the player's look direction. Riders are ejected when the
            // facing flips, before the reversed flag is written.
            boolean facing = CartFacing.choose(cart, player.getLookAngle());
            if (facing != CartSkinData.reversed(cart)) {
                ClassicSeatInteraction.eject(cart);
            }
            CartSkinData.setReversed(cart, facing);
            CartSkinData.set(cart, requested);
            // Classic seats are kept only when the new skin is the classic coaster, so any other
            // choice ejects again, even if the flip above already did.
            if (requested != SkinCatalog.CLASSIC_COASTER) {
                ClassicSeatInteraction.eject(cart);
            }
            // Every non-industrial selection calls removeAll, including when no platform is
            // present.
            if (requested == SkinCatalog.INDUSTRIAL) {
                PlatformSupportManager.ensure(cart);
            } else {
                PlatformSupportManager.removeAll(cart);
            }

            if (requested == SkinCatalog.SKI) {
                SkiManager.ensure(cart);
            }

            CartSkinSync.broadcast(cart);
        });
    }

    private static void handleOpen(final OpenSelector payload, final IPayloadContext context) {
        context.enqueueWork(() -> ClientSkinPackets.open(payload));
    }

    /**
     * Only a classic coaster cart stores the seated flag. For any other skin, the authorized
     * request changes nothing and just rebroadcasts.
     */
    private static void handleSeated(final SetSeated payload, final IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            ServerSubLevel cart = CoasterCartResolve.findCartById(player.serverLevel(), payload.cartId());
            if (cart == null || !isAuthorizedTarget(player, cart)) {
                // If the cart is missing, the entry falls back to the native skin, the classic
                // livery and false flags. Otherwise it repeats the stored values so the sender
                // sees the server's real state.
                PacketDistributor.sendToPlayer(player, new SyncSkins(player.serverLevel().dimension(), false, List.of(
                    new SkinEntry(payload.cartId(), cart == null ? SkinCatalog.NATIVE.id().toString() : CartSkinData.get(cart).id().toString(),
                        cart != null && CartSkinData.seated(cart), cart != null && CartSkinData.dual(cart),
                        cart == null ? ClassicLivery.CLASSIC.id() : CartSkinData.livery(cart).id(), cart != null && CartSkinData.reversed(cart))
                )));
                return;
            }
            if (CartSkinData.get(cart) == SkinCatalog.CLASSIC_COASTER) {
                CartSkinData.setSeated(cart, payload.enabled());
                // Turning seating off also ejects anyone already seated.
                if (!payload.enabled()) ClassicSeatInteraction.eject(cart);
            }
            CartSkinSync.broadcast(cart);
        });
    }

    private static void handleRiders(final SetRiders payload, final IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            ServerSubLevel cart = CoasterCartResolve.findCartById(player.serverLevel(), payload.cartId());
            if (cart == null || !isAuthorizedTarget(player, cart)) {
                PacketDistributor.sendToPlayer(player, new SyncSkins(player.serverLevel().dimension(), false, List.of(
                    new SkinEntry(payload.cartId(), cart == null ? SkinCatalog.NATIVE.id().toString() : CartSkinData.get(cart).id().toString(),
                        cart != null && CartSkinData.seated(cart), cart != null && CartSkinData.dual(cart),
                        cart == null ? ClassicLivery.CLASSIC.id() : CartSkinData.livery(cart).id(), cart != null && CartSkinData.reversed(cart))
                )));
                return;
            }
            // The dual flag changes only on a seated classic cart, and only when the requested
            // value differs. The eject runs before the flag changes, so the same value sent twice
            // neither ejects nor writes.
            if (CartSkinData.get(cart) == SkinCatalog.CLASSIC_COASTER && CartSkinData.seated(cart)
                && CartSkinData.dual(cart) != payload.dual()) {
                ClassicSeatInteraction.eject(cart);
                CartSkinData.setDual(cart, payload.dual());
            }
            CartSkinSync.broadcast(cart);
        });
    }

    private static void handleLivery(final SetLivery payload, final IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            ServerSubLevel cart = CoasterCartResolve.findCartById(player.serverLevel(), payload.cartId());
            ClassicLivery requested = ClassicLivery.find(payload.livery());
            // An unknown livery name makes find return null, which is rejected the same way as a
            // failed target check. A livery is accepted only while the cart carries the classic
            // coaster skin.
            if (cart == null || requested == null || !isAuthorizedTarget(player, cart)
                || CartSkinData.get(cart) != SkinCatalog.CLASSIC_COASTER) {
                PacketDistributor.sendToPlayer(player, new SyncSkins(player.serverLevel().dimension(), false, List.of(
                    new SkinEntry(payload.cartId(), cart == null ? SkinCatalog.NATIVE.id().toString() : CartSkinData.get(cart).id().toString(),
                        cart != null && CartSkinData.seated(cart), cart != null && CartSkinData.dual(cart),
                        cart == null ? ClassicLivery.CLASSIC.id() : CartSkinData.livery(cart).id(), cart != null && CartSkinData.reversed(cart))
                )));
                return;
            }
            CartSkinData.setLivery(cart, requested);
            CartSkinSync.broadcast(cart);
        });
    }

    /**
     * The server repeats seat targeting itself and does not use the client's choice directly. The
     * four lambdas tell ClassicSeatTargeting which carts have seating enabled, which are dual,
     * each one's pose, and which are reversed.
     */
    private static void handleSit(final SitInCell payload, final IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player) || !ClassicSeatInteraction.canSit(player)) return;
            var target = ClassicSeatTargeting.find(player, 1.0F, sub -> sub instanceof ServerSubLevel cart && ClassicSeatInteraction.enabled(cart),
                    sub -> sub instanceof ServerSubLevel cart && CartSkinData.dual(cart),
                    sub -> sub.logicalPose(), sub -> sub instanceof ServerSubLevel cart && CartSkinData.reversed(cart));
            // The sender is mounted only when the server's own target matches the cart UUID and
            // cell index in the payload. A mismatch or a null target does nothing and sends no
            // reply.
            if (target != null && target.cart().getUniqueId().equals(payload.cartId()) && target.index() == payload.index()) {
                ClassicSeatInteraction.mount(player, (ServerSubLevel) target.cart(), target.index(), false);
            }
        });
    }

    private static void handleSync(final SyncSkins payload, final IPayloadContext context) {
        context.enqueueWork(() -> ClientSkinPackets.sync(payload));
    }

    /**
     * Places every payload type id in the mod's namespace, with path as given.
     */
    private static ResourceLocation id(final String path) {
        return ResourceLocation.fromNamespaceAndPath(CreateCoasterSkins.MODID, path);
    }

    /**
     * The skin id is sent as a plain string and parsed on the server in handleSelection.
     */
    public record SelectSkin(UUID cartId, String skinId) implements CustomPacketPayload {
        public static final Type<SelectSkin> TYPE = new Type<>(id("select_skin"));
        /**
         * The order of the field pairs in composite is the wire order for encoding and decoding.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SelectSkin> CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, SelectSkin::cartId,
            ByteBufCodecs.STRING_UTF8, SelectSkin::skinId,
            SelectSkin::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record SetSeated(UUID cartId, boolean enabled) implements CustomPacketPayload {
        public static final Type<SetSeated> TYPE = new Type<>(id("set_seated"));
        public static final StreamCodec<RegistryFriendlyByteBuf, SetSeated> CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, SetSeated::cartId,
            ByteBufCodecs.BOOL, SetSeated::enabled, SetSeated::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * The cell index is written as a VarInt and must match the index found by server-side
     * targeting.
     */
    public record SitInCell(UUID cartId, int index) implements CustomPacketPayload {
        public static final Type<SitInCell> TYPE = new Type<>(id("sit_in_cell"));
        public static final StreamCodec<RegistryFriendlyByteBuf, SitInCell> CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, SitInCell::cartId, ByteBufCodecs.VAR_INT, SitInCell::index, SitInCell::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * dual is the requested rider layout. It takes effect only under the conditions checked in
     * handleRiders.
     */
    public record SetRiders(UUID cartId, boolean dual) implements CustomPacketPayload {
        public static final Type<SetRiders> TYPE = new Type<>(id("set_riders"));
        public static final StreamCodec<RegistryFriendlyByteBuf, SetRiders> CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, SetRiders::cartId, ByteBufCodecs.BOOL, SetRiders::dual,
            SetRiders::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * The livery is sent as a string and resolved with ClassicLivery.find, which may return null.
     */
    public record SetLivery(UUID cartId, String livery) implements CustomPacketPayload {
        public static final Type<SetLivery> TYPE = new Type<>(id("set_livery"));
        public static final StreamCodec<RegistryFriendlyByteBuf, SetLivery> CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, SetLivery::cartId, ByteBufCodecs.STRING_UTF8, SetLivery::livery, SetLivery::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * The request has no fields. The unit codec writes no bytes, and every decode returns the same
     * instance.
     */
    public record RequestSkins() implements CustomPacketPayload {
        public static final Type<RequestSkins> TYPE = new Type<>(id("request_skins"));
        public static final StreamCodec<RegistryFriendlyByteBuf, RequestSkins> CODEC =
            StreamCodec.unit(new RequestSkins());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * The shorter constructors fill in defaults: dual false, the classic livery id, and reversed
     * false. The wire format always carries all six fields.
     */
    public record OpenSelector(UUID cartId, String currentSkin, boolean seated, boolean dual, String livery, boolean reversed) implements CustomPacketPayload {
        public OpenSelector(UUID cartId, String currentSkin, boolean seated, boolean dual) {
            this(cartId, currentSkin, seated, dual, ClassicLivery.CLASSIC.id());
        }

        public OpenSelector(UUID cartId, String currentSkin, boolean seated) {
            this(cartId, currentSkin, seated, false);
        }

        /**
         * Adds only the reversed default; the other shorter constructors chain through this one.
         */
        public OpenSelector(UUID cartId, String currentSkin, boolean seated, boolean dual, String livery) {
            this(cartId, currentSkin, seated, dual, livery, false);
        }

        public static final Type<OpenSelector> TYPE = new Type<>(id("open_selector"));
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenSelector> CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, OpenSelector::cartId,
            ByteBufCodecs.STRING_UTF8, OpenSelector::currentSkin,
            ByteBufCodecs.BOOL, OpenSelector::seated,
            ByteBufCodecs.BOOL, OpenSelector::dual,
            ByteBufCodecs.STRING_UTF8, OpenSelector::livery,
            ByteBufCodecs.BOOL, OpenSelector::reversed,
            OpenSelector::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * One cart's full skin state, sent inside SyncSkins. Its shorter constructors fill in the same
     * defaults as OpenSelector.
     */
    public record SkinEntry(UUID cartId, String skinId, boolean seated, boolean dual, String livery, boolean reversed) {
        public SkinEntry(final UUID cartId, final String skinId, final boolean seated, final boolean dual) {
            this(cartId, skinId, seated, dual, ClassicLivery.CLASSIC.id());
        }

        public SkinEntry(final UUID cartId, final String skinId, final boolean seated) {
            this(cartId, skinId, seated, false);
        }

        public SkinEntry(final UUID cartId, final String skinId, final boolean seated, final boolean dual,
                final String livery) {
            this(cartId, skinId, seated, dual, livery, false);
        }

        /**
         * The field order here matches OpenSelector's, minus the payload type, so both encode cart
         * state the same way.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SkinEntry> CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, SkinEntry::cartId,
            ByteBufCodecs.STRING_UTF8, SkinEntry::skinId,
            ByteBufCodecs.BOOL, SkinEntry::seated,
            ByteBufCodecs.BOOL, SkinEntry::dual,
            ByteBufCodecs.STRING_UTF8, SkinEntry::livery,
            ByteBufCodecs.BOOL, SkinEntry::reversed,
            SkinEntry::new
        );
    }

    /**
     * The dimension names the level the entries belong to. The handlers here set full to false for
     * single-cart corrections. The entries use a list codec with no size limit set here.
     */
    public record SyncSkins(ResourceKey<Level> dimension, boolean full, List<SkinEntry> entries) implements CustomPacketPayload {
        public static final Type<SyncSkins> TYPE = new Type<>(id("sync_skins"));
        public static final StreamCodec<RegistryFriendlyByteBuf, SyncSkins> CODEC = StreamCodec.composite(
            ResourceKey.streamCodec(Registries.DIMENSION), SyncSkins::dimension,
            ByteBufCodecs.BOOL, SyncSkins::full,
            SkinEntry.CODEC.apply(ByteBufCodecs.list()), SyncSkins::entries,
            SyncSkins::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
