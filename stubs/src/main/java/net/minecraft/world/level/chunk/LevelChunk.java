// Stand-in for Minecraft's LevelChunk: 24 sections from y -64 to 319.
package net.minecraft.world.level.chunk;

import java.util.function.BiConsumer;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk {
    /**
     * The height is fixed here, while Minecraft takes a chunk's range from the level's dimension.
     */
    public static final int MIN_SECTION = -4;
    public static final int SECTIONS = 24;
    private final Level level;
    private final ChunkPos pos;
    private final LevelChunkSection[] sections = new LevelChunkSection[SECTIONS];

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
        for (int i = 0; i < SECTIONS; i++) sections[i] = new LevelChunkSection();
    }

    public Level getLevel() { return level; }
    public ChunkPos getPos() { return pos; }
    public int getSectionsCount() { return SECTIONS; }
    public LevelChunkSection getSection(int index) { return sections[index]; }
    public int getSectionYFromSectionIndex(int index) { return index + MIN_SECTION; }

    /** Each block passing the test, x then y then z within each section; sections whose palette has none are skipped. */
    public void forEachBlock(Predicate<BlockState> test, BiConsumer<BlockPos, BlockState> action) {
        for (int index = 0; index < SECTIONS; index++) {
            LevelChunkSection section = sections[index];
            if (!section.maybeHas(test)) continue;
            int baseY = getSectionYFromSectionIndex(index) << 4;
            for (int x = 0; x < 16; x++)
                for (int y = 0; y < 16; y++)
                    for (int z = 0; z < 16; z++) {
                        BlockState state = section.getBlockState(x, y, z);
                        if (test.test(state)) action.accept(new BlockPos(pos.getMinBlockX() + x, baseY + y, pos.getMinBlockZ() + z), state);
                    }
        }
    }

    private static int sectionIndex(int y) {
        return (y >> 4) - MIN_SECTION;
    }

    public BlockState getBlockState(BlockPos pos) {
        int index = sectionIndex(pos.getY());
        if (index < 0 || index >= SECTIONS) return Blocks.AIR.defaultBlockState();
        return sections[index].getBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
    }

    /** Returns the replaced state, or null when nothing changed (same state or outside the height). */
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        int index = sectionIndex(pos.getY());
        if (index < 0 || index >= SECTIONS) return null;
        BlockState previous = sections[index].getBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
        if (previous == state) return null;
        sections[index].setBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15, state);
        return previous;
    }
}
