// Stand-in for Sable's per-block sub-level renderer: records each block it draws, and dirty sections.
package dev.ryanhcode.sable.sublevel.render.vanilla;

import com.mojang.blaze3d.vertex.VertexConsumer;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.RenderShape;
import org.joml.Matrix4f;
import standin.host.Draws;

public class VanillaSingleSubLevelRenderData {
    private ClientSubLevel subLevel;
    private BlockPos current;
    /** Sections marked dirty, as "x,y,z", for the host to show. */
    public final Set<String> dirtySections = new LinkedHashSet<>();

    public VanillaSingleSubLevelRenderData(ClientSubLevel subLevel) {
        this.subLevel = subLevel;
    }

    public void setDirty(int sectionX, int sectionY, int sectionZ, boolean important) {
        dirtySections.add(sectionX + "," + sectionY + "," + sectionZ);
    }

    /** Draws every visible block of the plot, one renderSingleBlock call per block. */
    public void render(RenderType layer, VertexConsumer buffer, Matrix4f modelView, double cameraX, double cameraY, double cameraZ) {
        subLevel.getPlot().forEachBlock(state -> state.getRenderShape() == RenderShape.MODEL, (pos, state) -> {
            current = pos;
            renderSingleBlock(layer, buffer, modelView, cameraX, cameraY, cameraZ);
        });
    }

    private void renderSingleBlock(RenderType layer, VertexConsumer buffer, Matrix4f modelView, double cameraX, double cameraY, double cameraZ) {
        Draws.record("sub-level block " + subLevel.getLevel().getBlockState(current) + " at plot " + current
                + " world " + subLevel.renderPose(1.0F).transformPosition(net.minecraft.world.phys.Vec3.atLowerCornerOf(current)));
    }
}
