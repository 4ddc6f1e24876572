package solnerio.coaster.skins.platform;

import com.mojang.serialization.MapCodec;

import solnerio.coaster.skins.interaction.IndustrialPlatformSurface;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Fills the eight cells around an Industrial cart's bearing. Its shape is the platform surface
 * layer, the top quarter of the cell, so it can be stood on and targeted.
 */
public final class PlatformSupportBlock extends Block {
    public static final MapCodec<PlatformSupportBlock> CODEC = simpleCodec(PlatformSupportBlock::new);
    /**
     * y 0.75 to 1, the same layer IndustrialPlatformSurface gives the platform. Collision falls
     * back to this shape as well.
     */
    private static final VoxelShape SHAPE = Shapes.box(0.0D, IndustrialPlatformSurface.BOTTOM, 0.0D,
            1.0D, IndustrialPlatformSurface.TOP, 1.0D);

    public PlatformSupportBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos position, CollisionContext context) {
        return SHAPE;
    }
}
