/*
 * Checks what the mod does when a sub-level is added to the server level's container. An
 * Industrial cart gets platform supports round its bearing, a Ski cart gets ski colliders, and a
 * sub-level with no bearing loses any stray supports or colliders. Each add call allocates a fresh
 * plot, places blocks at its centre, stores the skin, adds the sub-level and then counts the 3 x 3
 * layer round the centre.
 */
package solnerio.coaster.skins;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.silvergold.simulatedcoasters.SimulatedCoastersBlocks;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import solnerio.coaster.skins.skin.CartSkinData;
import solnerio.coaster.skins.skin.SkinCatalog;
import solnerio.coaster.skins.skin.SkinDefinition;
import standin.host.Host;

/** J21: the stand-in Sable's notice of a sub-level added to a server level, as CreateCoasterSkins listens to it. */
class SubLevelAddedTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own booted host.
     */
    private final Host host = Host.boot();

    /** Adds a sub-level with the skin and blocks at its plot centre and at x + 1, x - 1; counts supports and colliders round the centre. */
    private int[] add(SkinDefinition skin, Block centre, Block east, Block west) {
        ServerSubLevelContainer container = SubLevelContainer.getContainer(host.serverLevel);
        LevelPlot plot = container.allocatePlot();
        BlockPos c = plot.getCenterBlock();
        host.serverLevel.setBlock(c, centre.defaultBlockState(), 3);
        host.serverLevel.setBlock(c.offset(1, 0, 0), east.defaultBlockState(), 3);
        host.serverLevel.setBlock(c.offset(-1, 0, 0), west.defaultBlockState(), 3);
        ServerSubLevel sub = new ServerSubLevel(host.serverLevel, UUID.randomUUID(), plot, new Pose3d());
        // The skin is stored before container.add because the parts are counted straight after the
        // add. They must therefore come from the add notice itself.
        CartSkinData.set(sub, skin);
        container.add(sub);
        // n[0] counts platform supports and n[1] ski colliders, over all nine cells of the centre
        // layer, the centre included.
        int[] n = new int[2];
        for (int x = -1; x <= 1; x++)
            for (int z = -1; z <= 1; z++) {
                Block block = host.serverLevel.getBlockState(c.offset(x, 0, z)).getBlock();
                if (block == CreateCoasterSkins.PLATFORM_SUPPORT.get()) n[0]++;
                if (block == CreateCoasterSkins.SKI_COLLIDER.get()) n[1]++;
            }
        return n;
    }

    @Test
    void addedCartsGetTheirPartsAndOtherSubLevelsLoseStrayOnes() {
        Block bearing = SimulatedCoastersBlocks.COASTER_CART_BLOCK.get();
        // Industrial: eight supports fill the ring, since the centre cell keeps the bearing.
        assertArrayEquals(new int[] {8, 0}, add(SkinCatalog.INDUSTRIAL, bearing, Blocks.AIR, Blocks.AIR));
        // Ski: six colliders and no supports, so the two skins' parts never mix.
        assertArrayEquals(new int[] {0, 6}, add(SkinCatalog.SKI, bearing, Blocks.AIR, Blocks.AIR));
        // A Native sub-level with air at the centre has no bearing. The support placed east of the
        // centre and the collider placed west are both removed, leaving zero of each.
        assertArrayEquals(new int[] {0, 0}, add(SkinCatalog.NATIVE, Blocks.AIR, CreateCoasterSkins.PLATFORM_SUPPORT.get(), CreateCoasterSkins.SKI_COLLIDER.get()));
    }
}
