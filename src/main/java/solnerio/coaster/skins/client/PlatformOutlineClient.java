/*
 * Replaces the block highlight on carts with the industrial skin. When the targeted block lies in
 * a Sable sub-level with that skin and is the cart's bearing block or a platform support block, it
 * draws one outline from IndustrialPlatformSurface around the bearing and cancels the default
 * highlight. Every other case returns early and leaves the normal outline in place.
 */
package solnerio.coaster.skins.client;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartResolve;

import solnerio.coaster.skins.CreateCoasterSkins;
import solnerio.coaster.skins.interaction.IndustrialPlatformSurface;
import solnerio.coaster.skins.skin.SkinCatalog;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderHighlightEvent;

import org.joml.Vector3d;

public final class PlatformOutlineClient {

    private PlatformOutlineClient() {}

    public static void render(final RenderHighlightEvent.Block event) {
        final ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        final BlockPos target = event.getTarget().getBlockPos();
        final SubLevel cart = Sable.HELPER.getContaining(level, target);
        if (cart == null || CoasterSkinClient.skinFor(cart) != SkinCatalog.INDUSTRIAL) {
            return;
        }

        final Vector3d bearingCenter = CoasterCartResolve.bearingPlotCenter(cart);
        // With no bearing centre there is nothing to outline around, so the default highlight
        // stays.
        if (bearingCenter == null) {
            return;
        }
        // containing floors each coordinate, giving the block that holds the bearing's centre
        // point.
        final BlockPos bearing = BlockPos.containing(
                bearingCenter.x,
                bearingCenter.y,
                bearingCenter.z);
        if (!target.equals(bearing)
                && !level.getBlockState(target).is(CreateCoasterSkins.PLATFORM_SUPPORT.get())) {
            return;
        }

        final Vec3 camera = event.getCamera().getPosition();
        // The box is moved by the negative camera position because this line buffer draws relative
        // to the camera. It is drawn black at alpha 0.4.
        LevelRenderer.renderLineBox(
                event.getPoseStack(),
                event.getMultiBufferSource().getBuffer(RenderType.lines()),
                IndustrialPlatformSurface.bounds(bearing).move(-camera.x, -camera.y, -camera.z),
                0.0F, 0.0F, 0.0F, 0.4F);
        // Cancelling stops the separate outline of the single targeted block from being drawn on
        // top.
        event.setCanceled(true);
    }
}
