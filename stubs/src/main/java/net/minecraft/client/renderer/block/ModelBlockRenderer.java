// Stand-in for Minecraft's ModelBlockRenderer: records each model drawn, where, and its yaw.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;
import org.joml.Vector3f;
import standin.host.Draws;

public class ModelBlockRenderer {
    /**
     * Writes no quads to the buffer, unlike Minecraft; it only records the model, centre, yaw and
     * layer.
     */
    public void renderModel(PoseStack.Pose pose, VertexConsumer buffer, BlockState state, BakedModel model, float red, float green,
            float blue, int light, int overlay, ModelData data, RenderType type) {
        Vector3f centre = pose.pose().transformPosition(0.5F, 0.5F, 0.5F, new Vector3f());
        Vector3f front = pose.pose().transformDirection(0, 0, -1, new Vector3f());
        double yaw = Math.toDegrees(Math.atan2(-front.x, -front.z));
        Draws.record(String.format(java.util.Locale.ROOT, "model %s centred at (%.3f, %.3f, %.3f) yaw %.1f layer %s",
                model, centre.x + Draws.camera.x, centre.y + Draws.camera.y, centre.z + Draws.camera.z, (yaw == -180.0 ? 180.0 : yaw) + 0.0, type));
    }
}
