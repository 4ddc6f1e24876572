// Stand-in for Minecraft's Level: chunks of block states, entities, and a ray clip that also passes
// through every sub-level's plot under its pose (the pose supplier pushed through
// LevelPoseProviderExtension wins over the logical pose).
package net.minecraft.world.level;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.mixinterface.clip_overwrite.LevelPoseProviderExtension;
import dev.ryanhcode.sable.sublevel.SubLevel;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.TickRateManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;

public abstract class Level implements LevelReader, LevelPoseProviderExtension {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final Map<ChunkPos, LevelChunk> chunks = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Deque<Function<SubLevel, Pose3dc>> poseSuppliers = new ArrayDeque<>();
    private final TickRateManager tickRateManager = new TickRateManager();
    /** Host hook: told of every block change, used to mirror the server level to the client. */
    public BiConsumer<BlockPos, BlockState> blockChanges;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return clientSide; }
    public TickRateManager tickRateManager() { return tickRateManager; }
    public List<Entity> getEntities() { return entities; }
    public java.util.Collection<LevelChunk> getChunks() { return chunks.values(); }

    public LevelChunk getChunkIfLoaded(BlockPos pos) {
        return chunks.get(new ChunkPos(pos));
    }

    /** Loads (creates) the chunk holding pos, posting ChunkEvent.Load when it is new. */
    public LevelChunk getChunkAt(BlockPos pos) {
        ChunkPos chunkPos = new ChunkPos(pos);
        LevelChunk chunk = chunks.get(chunkPos);
        if (chunk == null) {
            chunk = new LevelChunk(this, chunkPos);
            chunks.put(chunkPos, chunk);
            NeoForge.EVENT_BUS.post(new ChunkEvent.Load(this, chunk));
        }
        return chunk;
    }

    public void unloadChunks() {
        chunks.clear();
    }

    @Override
    public boolean hasChunkAt(BlockPos pos) {
        return chunks.containsKey(new ChunkPos(pos));
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // An unloaded chunk reads as plain air in this stub, while Minecraft loads the chunk and
        // returns void air above or below the build height.
        LevelChunk chunk = getChunkIfLoaded(pos);
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    /**
     * The flags are ignored in this stub, so no neighbour updates, shape updates or client sync
     * follow a change, unlike Minecraft.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState previous = getChunkAt(pos).setBlockState(pos, state, false);
        if (previous == null) return false;
        if (blockChanges != null) blockChanges.accept(pos.immutable(), state);
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.contains(entity)) return false;
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        List<T> found = new ArrayList<>();
        for (Entity entity : List.copyOf(entities)) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box)) found.add(type.cast(entity));
        }
        return found;
    }

    @Override
    public void sable$pushPoseSupplier(Function<SubLevel, Pose3dc> supplier) {
        poseSuppliers.push(supplier);
    }

    @Override
    public void sable$popPoseSupplier() {
        poseSuppliers.pop();
    }

    /** The pose a clip uses for a sub-level: the innermost pushed supplier's, else the logical pose. */
    public Pose3dc clipPose(SubLevel sub) {
        return poseSuppliers.isEmpty() ? sub.logicalPose() : poseSuppliers.peek().apply(sub);
    }

    /** The nearest block hit in the world or in any sub-level; sub-level hits are given in plot coordinates. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        BlockHitResult best = clipBlocks(context, from, to);
        double bestDistance = best == null ? Double.MAX_VALUE : best.getLocation().distanceTo(from);
        SubLevelContainer container = SubLevelContainer.getContainer(this);
        if (container != null) {
            for (SubLevel sub : container.getAllSubLevels()) {
                if (sub.isRemoved()) continue;
                Pose3dc pose = clipPose(sub);
                Vec3 localFrom = pose.transformPositionInverse(from);
                BlockHitResult hit = clipBlocks(context, localFrom, pose.transformPositionInverse(to));
                if (hit != null && hit.getLocation().distanceTo(localFrom) < bestDistance) {
                    best = hit;
                    bestDistance = hit.getLocation().distanceTo(localFrom);
                }
            }
        }
        if (best != null) return best;
        // A miss always faces UP here, while Minecraft picks the direction nearest to the ray's
        // reverse.
        return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to));
    }

    /**
     * Every non-air block in the ray's bounding box is tested, unlike Minecraft, which walks only
     * the cells the ray crosses. Fluids are never tested, whatever fluid mode the context was
     * given.
     */
    private BlockHitResult clipBlocks(ClipContext context, Vec3 from, Vec3 to) {
        BlockHitResult best = null;
        int minX = (int) Math.floor(Math.min(from.x, to.x)), maxX = (int) Math.floor(Math.max(from.x, to.x));
        int minY = (int) Math.floor(Math.min(from.y, to.y)), maxY = (int) Math.floor(Math.max(from.y, to.y));
        int minZ = (int) Math.floor(Math.min(from.z, to.z)), maxZ = (int) Math.floor(Math.max(from.z, to.z));
        for (int x = minX; x <= maxX; x++)
            for (int y = minY; y <= maxY; y++)
                for (int z = minZ; z <= maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = getBlockState(pos);
                    if (state.isAir()) continue;
                    BlockHitResult hit = context.getBlockShape(state, this, pos).clip(from, to, pos);
                    if (hit != null && (best == null || hit.getLocation().distanceToSqr(from) < best.getLocation().distanceToSqr(from))) best = hit;
                }
        return best;
    }
}
