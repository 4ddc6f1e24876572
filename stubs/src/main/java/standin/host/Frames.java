// Stand-in host: the parts of a frame the host's own renderers draw (sub-level blocks, stock cart parts).
package standin.host;

import com.mojang.blaze3d.vertex.PoseStack;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.silvergold.simulatedcoasters.client.cart.CoasterCartBottomSliceRenderer;
import dev.silvergold.simulatedcoasters.client.cart.CoasterCartClientFrameCache;
import dev.silvergold.simulatedcoasters.client.cart.CoasterCartClientMembership;
import dev.silvergold.simulatedcoasters.client.cart.CoasterCartWheelAxisRenderer;
import java.util.List;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

final class Frames {
    private Frames() {
    }

    /** Sable: rebuilds the sections marked dirty, then draws every client sub-level's blocks one by one. */
    static void renderSubLevels(Host host, Camera camera) {
        Vec3 cam = camera.getPosition();
        for (ClientSubLevel sub : List.copyOf(SubLevelContainer.getContainer(host.clientLevel).getAllSubLevels())) {
            if (sub.isRemoved()) continue;
            var data = sub.getRenderData();
            // Dirty sections are only logged and cleared here; no section geometry is compiled,
            // whereas a real renderer rebuilds the mesh of each dirty section.
            data.dirtySections.forEach(section -> Draws.record("rebuilt section " + section + " of sub-level " + sub.getUniqueId()));
            data.dirtySections.clear();
            data.render(RenderType.solid(), Minecraft.getInstance().renderBuffers().bufferSource().getBuffer(RenderType.solid()),
                    new Matrix4f(), cam.x, cam.y, cam.z);
        }
    }

    /** Simulated Coasters: each client cart's bearing cells draw their bottom slice and wheel axis. */
    static void renderCarts(Host host, Camera camera, PoseStack poseStack) {
        Minecraft minecraft = Minecraft.getInstance();
        Vec3 cam = camera.getPosition();
        // The partial tick is fixed at 1.0 here, and again in renderPose below, where the game
        // passes the fraction of a tick that has elapsed at the frame.
        var frame = CoasterCartClientFrameCache.beginRenderFrame(host.clientLevel, 1.0F);
        var renderer = minecraft.getBlockRenderer().getModelRenderer();
        var buffers = minecraft.renderBuffers().bufferSource();
        RandomSource random = RandomSource.create(42L);
        CoasterCartClientMembership.forEachCart(host.clientLevel, sub -> {
            for (BlockPos cell : CoasterCartClientMembership.scan(sub).cells()) {
                var state = host.clientLevel.getBlockState(cell);
                CoasterCartBottomSliceRenderer.renderCell(poseStack, renderer, buffers, state, 1.0F, 1.0F, 1.0F, random, host.clientLevel,
                        frame, cam.x, cam.y, cam.z, new BlockPos.MutableBlockPos().set(cell.getX(), cell.getY(), cell.getZ()));
                CoasterCartWheelAxisRenderer.renderCell(poseStack, renderer, buffers, state, sub, cell, random);
            }
        });
    }

    /** A highlight on a sub-level block is drawn in plot space: the pose stack takes it to the world, camera-relative. */
    static void intoSubLevel(Host host, Camera camera, BlockHitResult hit, PoseStack poseStack) {
        SubLevel sub = Sable.HELPER.getContaining(host.clientLevel, hit.getBlockPos());
        if (!(sub instanceof ClientSubLevel client)) return;
        Vec3 cam = camera.getPosition();
        Pose3dc pose = client.renderPose(1.0F);
        poseStack.translate(pose.position().x() - cam.x, pose.position().y() - cam.y, pose.position().z() - cam.z);
        poseStack.mulPose(new Quaternionf(pose.orientation()));
        poseStack.translate(cam.x - pose.rotationPoint().x(), cam.y - pose.rotationPoint().y(), cam.z - pose.rotationPoint().z());
    }
}
