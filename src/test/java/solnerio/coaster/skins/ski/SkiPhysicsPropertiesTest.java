/*
 * Boots the host, then checks the physics answers and shapes of every ski collider state and of a
 * coaster cart state with SKI set. The expected numbers differ from what
 * PhysicsBlockPropertyHelper returns for a solid block (friction 0.6, volume and mass 1.0). A
 * second test checks that the plain cart state still gets those helper values and the host's own
 * shapes, so only the ski states are changed.
 */
package solnerio.coaster.skins.ski;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import dev.ryanhcode.sable.physics.config.block_properties.PhysicsBlockPropertyHelper;
import dev.silvergold.simulatedcoasters.SimulatedCoastersBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.junit.jupiter.api.Test;
import solnerio.coaster.skins.CreateCoasterSkins;
import standin.host.Host;

/** J12: SkiMaterialMixin and SkiBearingMixin, woven by the host's agent, change what the host answers. */
class SkiPhysicsPropertiesTest {
    /**
     * Shapes.joinIsNotEmpty with NOT_SAME is true wherever one shape fills space the other does
     * not. Asserting false therefore means both cover exactly the same space, even when they are
     * built from different boxes.
     */
    private static void assertSameSpace(VoxelShape expected, VoxelShape actual) {
        assertFalse(Shapes.joinIsNotEmpty(expected, actual, BooleanOp.NOT_SAME), expected + " vs " + actual);
    }

    @Test
    void colliderAndSkiBearingAnswerTheSkiProperties() {
        Host.boot();
        // Walks every possible state, so each SOUL value is checked: SOUL true expects friction
        // 0.35 and false expects 0.05, while volume and mass stay 0.0 and 0.05 in both.
        for (BlockState collider : CreateCoasterSkins.SKI_COLLIDER.get().getStateDefinition().getPossibleStates()) {
            assertEquals(collider.getValue(SkiColliderBlock.SOUL) ? 0.35 : 0.05, PhysicsBlockPropertyHelper.getFriction(collider));
            assertEquals(0.0, PhysicsBlockPropertyHelper.getVolume(collider));
            // The mass is asked with an empty getter at the origin, so the expected 0.05 cannot
            // depend on any neighbouring block.
            assertEquals(0.05, PhysicsBlockPropertyHelper.getMass(EmptyBlockGetter.INSTANCE, BlockPos.ZERO, collider));
        }
        var block = SimulatedCoastersBlocks.COASTER_CART_BLOCK.get();
        BlockState ski = block.defaultBlockState().setValue(SkiBearingState.SKI, true);
        assertEquals(0.0, PhysicsBlockPropertyHelper.getVolume(ski));
        assertSameSpace(SkiShapes.BEARING, ski.getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO));
        assertSameSpace(SkiShapes.BEARING, ski.getCollisionShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO));
        assertSameSpace(SkiShapes.BEARING, block.getSubLevelCollisionShape(EmptyBlockGetter.INSTANCE, ski));
    }

    @Test
    void otherStatesKeepTheHostsAnswers() {
        Host.boot();
        BlockState plain = SimulatedCoastersBlocks.COASTER_CART_BLOCK.get().defaultBlockState();
        assertEquals(1.0, PhysicsBlockPropertyHelper.getVolume(plain));
        // Compared with stone rather than a literal, so the cart must keep whatever friction the
        // helper gives an ordinary solid block.
        assertEquals(PhysicsBlockPropertyHelper.getFriction(Blocks.STONE.defaultBlockState()), PhysicsBlockPropertyHelper.getFriction(plain));
        assertSameSpace(Shapes.block(), plain.getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO));
        // For the plain cart the sub-level collision is the upper half of the cell, y 0.5 to 1,
        // unlike the SkiShapes.BEARING expected for the ski state.
        assertSameSpace(Shapes.box(0, 0.5, 0, 1, 1, 1), SimulatedCoastersBlocks.COASTER_CART_BLOCK.get().getSubLevelCollisionShape(EmptyBlockGetter.INSTANCE, plain));
    }
}
