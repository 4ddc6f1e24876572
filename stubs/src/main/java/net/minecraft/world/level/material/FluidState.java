// Stand-in for Minecraft's FluidState: a fluid and its amount (8 = source), with Minecraft's heights.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;

public record FluidState(Fluid fluid, int amount) {
    public Fluid getType() { return fluid; }
    public boolean isEmpty() { return fluid == Fluids.EMPTY; }
    public boolean is(TagKey<Fluid> tag) { return fluid.is(tag); }
    public float getOwnHeight() { return amount / 9.0F; }

    /** A full block under the same fluid, otherwise amount / 9 (a source reads 8/9). */
    public float getHeight(BlockGetter level, BlockPos pos) {
        if (isEmpty()) return 0.0F;
        return level.getFluidState(pos.above()).getType() == fluid ? 1.0F : getOwnHeight();
    }
}
