/*
 * Client handlers for classic-skin rider seats, driven by one seat pick per frame under the
 * player's view. The use key sends a SitInCell request for the picked cart and seat index instead
 * of the normal use action. The vanilla block outline is cancelled while a seat is picked. A line
 * box is drawn around the picked seat panel after block entities render. The pick is cached in
 * hoverComputed and hover, reset at AFTER_SKY and before each use key press.
 */
package solnerio.coaster.skins.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import solnerio.coaster.skins.network.CartSkinNetwork;
import solnerio.coaster.skins.seat.ClassicRiderSeats;
import solnerio.coaster.skins.seat.ClassicSeatInteraction;
import solnerio.coaster.skins.seat.ClassicSeatTargeting;
import solnerio.coaster.skins.skin.SkinCatalog;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderHighlightEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Quaternionf;

/**
 * Client rider input and seat outlines for the classic coaster skin.
 */
public final class ClassicSeatClient {

    private ClassicSeatClient() {
    }

    /**
     * Only carts whose client state shows the classic coaster skin and the seated flag, looked up
     * by dimension and id, are candidates.
     */
    public static boolean enabled(SubLevel cart) {
        return CoasterSkinClient.skinFor(cart) == SkinCatalog.CLASSIC_COASTER
                && ClientSkinState.seated(cart.getLevel().dimension(), cart.getUniqueId());
    }

    // One seat pick per frame, shared by the use handler, outline hiding and box rendering.
    private static boolean hoverComputed;
    private static ClassicSeatTargeting.Target hover;

    /**
     * Returns the cached pick once one was made this frame. The early null for a missing level or
     * player, an open screen or a player who cannot sit is not cached, so that check runs again on
     * every call.
     */
    private static ClassicSeatTargeting.Target target(float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        // No seat targeting while a screen is open or the player cannot sit.
        if (mc.level == null || mc.player == null || mc.screen != null
                || !ClassicSeatInteraction.canSit(mc.player)) {
            return null;
        }
        if (hoverComputed) {
            return hover;
        }
        hoverComputed = true;
        // The finder is given which carts qualify, whether each uses the dual layout, its
        // interpolated render pose, and whether it is reversed.
        ClassicSeatTargeting.Target hit = ClassicSeatTargeting.find(
                mc.player, partialTick, ClassicSeatClient::enabled,
                sub -> ClientSkinState.dual(sub.getLevel().dimension(), sub.getUniqueId()),
                sub -> ((ClientSubLevel) sub).renderPose(partialTick),
                sub -> ClientSkinState.reversed(sub.getLevel().dimension(), sub.getUniqueId()));
        // An entity under the crosshair that is nearer than the seat takes precedence.
        if (hit != null && mc.hitResult != null
                && mc.hitResult.getType() == HitResult.Type.ENTITY
                && mc.player.getEyePosition(partialTick).distanceTo(mc.hitResult.getLocation()) < hit.distance()) {
            // The null is cached too, so the outline stays visible and no box is drawn for the
            // rest of the frame.
            hover = null;
            return null;
        }
        hover = hit;
        return hit;
    }

    public static void onUse(InputEvent.InteractionKeyMappingTriggered event) {
        if (!event.isUseItem() || event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // Cleared so the click picks against the current view instead of reusing a pick from
        // earlier in the frame.
        hoverComputed = false;
        ClassicSeatTargeting.Target hit = target(mc.getTimer().getGameTimeDeltaPartialTick(false));
        if (hit == null) {
            return;
        }
        // Cancelling stops the vanilla use action and the hand swing; the server receives only the
        // cart id and seat index.
        event.setCanceled(true);
        event.setSwingHand(false);
        PacketDistributor.sendToServer(new CartSkinNetwork.SitInCell(hit.cart().getUniqueId(), hit.index()));
    }

    /**
     * Cancels the vanilla block outline while a seat is targeted.
     */
    public static void hideVanillaOutline(RenderHighlightEvent.Block event) {
        if (target(Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false))
                != null) {
            event.setCanceled(true);
        }
    }

    public static void render(RenderLevelStageEvent event) {
        // AFTER_SKY starts a new frame: reset the shared pick.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
            hoverComputed = false;
            hover = null;
            return;
        }
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) {
            return;
        }
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        ClassicSeatTargeting.Target hit = target(partialTick);
        if (hit == null) {
            return;
        }
        // The box starts at the bearing block's lower corner in world space at the interpolated
        // pose. It is offset by the camera position and rotated first by the cart orientation,
        // then by the skin's model orientation, so panel coordinates are in the model's frame.
        Pose3dc pose = ((ClientSubLevel) hit.cart()).renderPose(partialTick);
        Vec3 origin = pose.transformPosition(Vec3.atLowerCornerOf(hit.bearing()));
        Vec3 camera = event.getCamera().getPosition();
        PoseStack stack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = Minecraft.getInstance().renderBuffers().bufferSource();
        boolean dual = ClientSkinState.dual(hit.cart().getLevel().dimension(), hit.cart().getUniqueId());
        stack.pushPose();
        stack.translate(origin.x - camera.x, origin.y - camera.y, origin.z - camera.z);
        stack.mulPose(new Quaternionf(pose.orientation()));
        CoasterSkinClient.orientModel(stack, hit.cart());
        // The targeted seat panel, inflated slightly so the outline does not z-fight its faces.
        LevelRenderer.renderLineBox(stack, buffers.getBuffer(RenderType.lines()),
                ClassicRiderSeats.panel(dual, hit.index()).inflate(0.001), 0.0f, 0.0f, 0.0f, 0.4f);
        stack.popPose();
        // Flushes the line batch at once so the box draws during this stage.
        buffers.endBatch(RenderType.lines());
    }
}
