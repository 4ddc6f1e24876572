/*
 * Defines an invisible, unpickable block whose collision is a ski profile from SkiShapes, chosen
 * by side, segment and direction. When ACTIVE is false, only the shape reported to Sable's
 * sub-level physics is empty, and the ordinary collision shape stays. Sable collisions against the
 * block are passed to the shared SkiContacts instance, which records them per cart and side.
 */
package solnerio.coaster.skins.ski;

import com.mojang.serialization.MapCodec;

import dev.ryanhcode.sable.api.block.BlockSubLevelCollisionShape;
import dev.ryanhcode.sable.api.block.BlockWithSubLevelCollisionCallback;
import dev.ryanhcode.sable.api.physics.callback.BlockSubLevelCollisionCallback;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class SkiColliderBlock extends Block implements BlockSubLevelCollisionShape,
        BlockWithSubLevelCollisionCallback {
    public static final MapCodec<SkiColliderBlock> CODEC = simpleCodec(SkiColliderBlock::new);
    public static final BooleanProperty REVERSED = BooleanProperty.create("reversed");
    public static final BooleanProperty RIGHT = BooleanProperty.create("right");
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");
    public static final BooleanProperty SOUL = BooleanProperty.create("soul");
    /**
     * Ranges 0 to 2; getCollisionShape subtracts 1, so SkiShapes receives -1, 0 or 1, and the
     * default of 1 maps to 0.
     */
    public static final IntegerProperty SEGMENT = IntegerProperty.create("segment", 0, 2);

    public SkiColliderBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(REVERSED, false)
                .setValue(RIGHT, false).setValue(ACTIVE, false).setValue(SOUL, false)
                .setValue(SEGMENT, 1));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(REVERSED, RIGHT, ACTIVE, SOUL, SEGMENT);
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos position, CollisionContext context) {
        // An empty outline shape means no selection box and nothing for the crosshair to hit.
        return Shapes.empty();
    }

    @Override
    public VoxelShape getCollisionShape(
            BlockState state, BlockGetter level, BlockPos position, CollisionContext context) {
        // The position and context are ignored, so the shape depends only on the state's RIGHT,
        // SEGMENT and REVERSED values.
        return SkiShapes.shape(state.getValue(RIGHT), state.getValue(SEGMENT) - 1,
                state.getValue(REVERSED));
    }

    @Override
    public VoxelShape getSubLevelCollisionShape(BlockGetter level, BlockState state) {
        // BlockPos.ZERO and an empty context are safe placeholders here because getCollisionShape
        // reads neither.
        return state.getValue(ACTIVE)
                ? getCollisionShape(state, level, BlockPos.ZERO, CollisionContext.empty())
                : Shapes.empty();
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos position, BlockState state) {
        // Pick-block on this block yields no item.
        return ItemStack.EMPTY;
    }

    @Override
    public BlockSubLevelCollisionCallback sable$getCallback() {
        // Every ski collider shares the one callback, which tells sides and carts apart from the
        // block state and containing sub-level.
        return SkiContacts.INSTANCE;
    }
}
