// Stand-in for Simulated Coasters' per-frame cart render data: where each cart is drawn this frame.
package dev.silvergold.simulatedcoasters.client.cart;

import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public final class CoasterCartClientFrameCache {
    private static RenderFrame frame;

    private CoasterCartClientFrameCache() {
    }

    public record RenderFrame(ClientLevel level, float partialTick) {
    }

    /** What a cart's renderers need: its visual pose, the bearing cell, and the path frame when on a track. */
    public record RenderContext(Vec3 sampleVisual, BlockPos representativePlotPos, Pose3dc visualPose, Quaternionf qBody,
            Quaternionf qPath, Vec3 pathAnchorBottom) {
    }

    public static RenderFrame beginRenderFrame(ClientLevel level, float partialTick) {
        frame = new RenderFrame(level, partialTick);
        return frame;
    }

    public static RenderFrame currentFrame() {
        return frame;
    }

    /** Null for a sub-level with no bearing cell. The stand-in has no track paths, so qPath is null. */
    public static RenderContext resolveRender(ClientLevel level, SubLevel sub, Object graph, Object openPathEnds, float partialTick) {
        var cells = CoasterCartClientMembership.scan(sub).cells();
        if (cells.isEmpty() || !(sub instanceof ClientSubLevel client)) return null;
        BlockPos base = cells.iterator().next();
        Pose3dc pose = client.renderPose(partialTick);
        return new RenderContext(pose.transformPosition(Vec3.atCenterOf(base)), base, pose, new Quaternionf(pose.orientation()), null, null);
    }
}
