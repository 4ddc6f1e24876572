// Stand-in for Minecraft's LevelRenderer helpers: line boxes are recorded, light is full bright.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.AABB;
import org.joml.Vector3f;
import standin.host.Draws;

public class LevelRenderer {
    public static final int FULL_BRIGHT = 0xF000F0;

    /**
     * Writes a text line with camera-relative coordinates added back instead of putting vertices
     * into the buffer, as Minecraft does.
     */
    public static void renderLineBox(PoseStack poseStack, VertexConsumer buffer, AABB box, float red, float green, float blue, float alpha) {
        Vector3f min = poseStack.last().pose().transformPosition((float) box.minX, (float) box.minY, (float) box.minZ, new Vector3f());
        Vector3f max = poseStack.last().pose().transformPosition((float) box.maxX, (float) box.maxY, (float) box.maxZ, new Vector3f());
        Draws.record(String.format(java.util.Locale.ROOT, "line box (%.3f, %.3f, %.3f) -> (%.3f, %.3f, %.3f) colour %.1f %.1f %.1f %.1f",
                min.x + Draws.camera.x, min.y + Draws.camera.y, min.z + Draws.camera.z, max.x + Draws.camera.x, max.y + Draws.camera.y, max.z + Draws.camera.z, red, green, blue, alpha));
    }

    /**
     * Ignores the level and position and always returns full brightness here; Minecraft reads the
     * block's sky and block light.
     */
    public static int getLightColor(BlockGetter level, BlockPos pos) {
        return FULL_BRIGHT;
    }
}
