// Stand-in for Sable's per-block sub-level renderer: records each block it draws, and dirty sections.
package dev.ryanhcode.sable.sublevel.render.vanilla;

import com.mojang.blaze3d.vertex.VertexConsumer;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.plot.PlotChunkHolder;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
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
        for (PlotChunkHolder holder : subLevel.getPlot().getLoadedChunks()) {
            LevelChunk chunk = holder.getChunk();
            for (int index = 0; index < chunk.getSectionsCount(); index++) {
                if (chunk.getSection(index).hasOnlyAir()) continue;
                int baseY = chunk.getSectionYFromSectionIndex(index) << 4;
                for (int x = 0; x < 16; x++)
                    for (int y = 0; y < 16; y++)
                        for (int z = 0; z < 16; z++) {
                            BlockState state = chunk.getSection(index).getBlockState(x, y, z);
                            if (state.getRenderShape() != RenderShape.MODEL) continue;
                            current = new BlockPos(chunk.getPos().getMinBlockX() + x, baseY + y, chunk.getPos().getMinBlockZ() + z);
                            renderSingleBlock(layer, buffer, modelView, cameraX, cameraY, cameraZ);
                        }
            }
        }
    }

    private void renderSingleBlock(RenderType layer, VertexConsumer buffer, Matrix4f modelView, double cameraX, double cameraY, double cameraZ) {
        Draws.record("sub-level block " + subLevel.getLevel().getBlockState(current) + " at plot " + current
                + " world " + subLevel.renderPose(1.0F).transformPosition(net.minecraft.world.phys.Vec3.atLowerCornerOf(current)));
    }
}
