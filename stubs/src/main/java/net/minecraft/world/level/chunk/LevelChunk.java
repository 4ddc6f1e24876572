// Stand-in for Minecraft's LevelChunk: 24 sections from y -64 to 319.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk {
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
