// Stand-in for Sable's plot: a square of chunks in the same level that holds a sub-level's blocks.
package dev.ryanhcode.sable.sublevel.plot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public class LevelPlot {
    /** Plot chunks reach this many chunks from the centre chunk on X and Z. */
    public static final int RADIUS = 2;
    private final Level level;
    private final BlockPos centerBlock;
    private final EmbeddedLevelAccessor accessor = new EmbeddedLevelAccessor();

    public LevelPlot(Level level, BlockPos centerBlock) {
        this.level = level;
        this.centerBlock = centerBlock;
    }

    public BlockPos getCenterBlock() {
        return centerBlock;
    }

    public boolean contains(BlockPos pos) {
        return Math.abs((pos.getX() >> 4) - (centerBlock.getX() >> 4)) <= RADIUS
                && Math.abs((pos.getZ() >> 4) - (centerBlock.getZ() >> 4)) <= RADIUS;
    }

    public List<PlotChunkHolder> getLoadedChunks() {
        List<PlotChunkHolder> loaded = new ArrayList<>();
        for (LevelChunk chunk : level.getChunks()) {
            ChunkPos pos = chunk.getPos();
            if (contains(new BlockPos(pos.getMinBlockX(), 0, pos.getMinBlockZ()))) loaded.add(new PlotChunkHolder(chunk));
        }
        return loaded;
    }

    /** Each block of the plot's loaded chunks that passes the test. */
    public void forEachBlock(Predicate<BlockState> test, BiConsumer<BlockPos, BlockState> action) {
        for (PlotChunkHolder holder : getLoadedChunks()) holder.getChunk().forEachBlock(test, action);
    }

    public EmbeddedLevelAccessor getEmbeddedLevelAccessor() {
        return accessor;
    }

    /** Block access relative to the plot's centre block. */
    public class EmbeddedLevelAccessor {
        public boolean setBlock(BlockPos relative, BlockState state, int flags) {
            return level.setBlock(centerBlock.offset(relative), state, flags);
        }

        public BlockState getBlockState(BlockPos relative) {
            return level.getBlockState(centerBlock.offset(relative));
        }
    }
}
