// Stand-in for Simulated Coasters' cart bearing block: engaged on a track it collides in its
// sub-level as the upper half block, disengaged as a full block.
package dev.silvergold.simulatedcoasters.track.cart;

import dev.ryanhcode.sable.api.block.BlockSubLevelCollisionShape;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class CoasterCartBlock extends Block implements BlockSubLevelCollisionShape {
    public static final BooleanProperty SNAP_ENGAGED = BooleanProperty.create("snap_engaged");
    private static final VoxelShape UPPER_HALF = Shapes.box(0.0, 0.5, 0.0, 1.0, 1.0, 1.0);

    public CoasterCartBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(SNAP_ENGAGED, true));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(SNAP_ENGAGED);
    }

    @Override
    public VoxelShape getSubLevelCollisionShape(BlockGetter level, BlockState state) {
        return state.getValue(SNAP_ENGAGED) ? UPPER_HALF : Shapes.block();
    }
}
