// Stand-in for Simulated Coasters' wheel renderer: each cart cell draws its wheel axis through renderOneAxis.
package dev.silvergold.simulatedcoasters.client.cart;

import com.mojang.blaze3d.vertex.PoseStack;
import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import standin.host.Draws;

public final class CoasterCartWheelAxisRenderer {
    /** The stock wheel model, set by the host's model baking. */
    public static BakedModel stockWheel;

    private CoasterCartWheelAxisRenderer() {
    }

    public static void renderCell(PoseStack poseStack, ModelBlockRenderer modelRenderer, MultiBufferSource bufferSource,
            BlockState state, SubLevel sub, BlockPos cell, RandomSource random) {
        Vec3 center = sub.logicalPose().transformPosition(Vec3.atCenterOf(cell));
        renderOneAxis(poseStack, modelRenderer, bufferSource, state, stockWheel, 1.0F, 1.0F, 1.0F, 0xF000F0, random,
                center, 0.0F, 0.0F, 0.0F, new Quaternionf(sub.logicalPose().orientation()), false, 0.0, 0.0F, 0.0F, 0.0F);
    }

    public static void renderOneAxis(PoseStack poseStack, ModelBlockRenderer modelRenderer, MultiBufferSource bufferSource,
            BlockState state, BakedModel model, float red, float green, float blue, int light, RandomSource random,
            Vec3 center, float offsetX, float offsetY, float offsetZ, Quaternionf orientation, boolean mirrored,
            double spin, float scaleX, float scaleY, float scaleZ) {
        Draws.record("wheel " + (model == null ? "none" : model) + " at " + center);
    }
}
