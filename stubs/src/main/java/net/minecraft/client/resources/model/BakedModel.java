// Stand-in for Minecraft's BakedModel.
package net.minecraft.client.resources.model;

import java.util.List;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public interface BakedModel {
    List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random);

    /**
     * Both are abstract here, while NeoForge gives these two model methods a default body.
     */
    TextureAtlasSprite getParticleIcon(ModelData data);

    List<RenderType> getRenderTypes(BlockState state, RandomSource random, ModelData data);
}
