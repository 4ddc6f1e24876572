// Stand-in for Minecraft's LevelChunkSection: 16x16x16 states and a palette of the states present.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final BlockState[] states = new BlockState[4096];
    private final Map<BlockState, Integer> palette = new HashMap<>();

    public LevelChunkSection() {
        java.util.Arrays.fill(states, Blocks.AIR.defaultBlockState());
        palette.put(Blocks.AIR.defaultBlockState(), 4096);
    }

    private static int index(int x, int y, int z) {
        return (y << 8) | (z << 4) | x;
    }

    public BlockState getBlockState(int x, int y, int z) {
        return states[index(x, y, z)];
    }

    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        int index = index(x, y, z);
        BlockState previous = states[index];
        states[index] = state;
        palette.merge(previous, -1, Integer::sum);
        if (palette.get(previous) == 0) palette.remove(previous);
        palette.merge(state, 1, Integer::sum);
        return previous;
    }

    /** False only when no state in this section's palette passes the test. */
    public boolean maybeHas(Predicate<BlockState> test) {
        // A state is dropped when its last copy is replaced, so the answer is exact, unlike
        // Minecraft's palette, which can keep states no longer present.
        return palette.keySet().stream().anyMatch(test);
    }

    public boolean hasOnlyAir() {
        // Only the default state of Blocks.AIR counts, unlike Minecraft, which counts states that
        // are not air, so cave and void air also pass there.
        return palette.size() == 1 && palette.containsKey(Blocks.AIR.defaultBlockState());
    }
}
