// Stand-in for Simulated Coasters' renderer of a cart's bottom slice, one bearing cell at a time.
package dev.silvergold.simulatedcoasters.client.cart;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import standin.host.Draws;

public final class CoasterCartBottomSliceRenderer {
    private CoasterCartBottomSliceRenderer() {
    }

    public static void renderCell(PoseStack poseStack, ModelBlockRenderer modelRenderer, MultiBufferSource.BufferSource bufferSource,
            BlockState state, float red, float green, float blue, RandomSource random, Level level,
            CoasterCartClientFrameCache.RenderFrame frame, double cameraX, double cameraY, double cameraZ,
            BlockPos.MutableBlockPos worldPos) {
        var sub = dev.ryanhcode.sable.Sable.HELPER.getContaining(level, worldPos);
        Draws.record("stock cart bottom slice at plot " + worldPos.immutable()
                + (sub == null ? "" : " world " + sub.logicalPose().transformPosition(net.minecraft.world.phys.Vec3.atLowerCornerOf(worldPos))));
    }
}
