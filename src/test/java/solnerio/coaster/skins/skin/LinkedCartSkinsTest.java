/*
 * Links carts through CoasterCartTrainLinkConstraint and also calls LinkedCartSkins.copy directly,
 * then reads the skin, the reversal, the blocks around the bearing, the user data and the player's
 * messages. link performs one link from a stick selection and returns the newest sub-level, and
 * count scans the nine cells around a bearing. The first test covers a copied skin, a refused ski
 * copy that still leaves a linked cart with a warning, and facing. The second shows that a refused
 * copy leaves the target's passenger, data and ski blocks as they were.
 */
package solnerio.coaster.skins.skin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static solnerio.coaster.skins.skin.CartSkinData.*;
import static solnerio.coaster.skins.skin.SkinCatalog.*;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCartTrainLinkConstraint;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import solnerio.coaster.skins.CreateCoasterSkins;
import solnerio.coaster.skins.platform.PlatformSupportManager;
import solnerio.coaster.skins.seat.ClassicSeatInteraction;
import solnerio.coaster.skins.ski.SkiBearingState;
import solnerio.coaster.skins.ski.SkiManager;
import standin.host.Host;

/** J17: a cart linked with the coaster cart item takes the source's skin (LinkedCartSkinMixin, LinkedCartSkins.copy). */
class LinkedCartSkinsTest {
    /**
     * JUnit makes a new instance for each test method by default, so each test boots its own host
     * through this field.
     */
    private final Host host = Host.boot();

    private int count(ServerSubLevel cart, Block block) {
        BlockPos bearing = PlatformSupportManager.bearing(cart);
        int n = 0;
        // x and z run from -1 to 1 at the bearing's own y, with the bearing cell included, so the
        // result is 0 to 9.
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) if (host.serverLevel.getBlockState(bearing.offset(x, 0, z)).is(block)) n++;
        return n;
    }

    private ServerSubLevel link(ServerSubLevel source) {
        CoasterCartTrainLinkConstraint.tryLinkFromItemSelection(host.serverLevel, source, new ItemStack(Items.STICK), host.player);
        // ServerSubLevelContainer.add appends to a list, so the cart the link just placed is the
        // last entry.
        ServerSubLevel placed = SubLevelContainer.getContainer(host.serverLevel).getAllSubLevels().getLast();
        assertTrue(CoasterCartTrainLinkConstraint.getTrainLinkedCartIds(placed).contains(source.getUniqueId()));
        return placed;
    }

    @Test
    void aLinkedCartTakesSkinSettingsAndFacingOrTheLinkStaysWithAWarning() {
        ServerSubLevel source = host.cart(0.5, 64.5, 0.5, 0);
        set(source, INDUSTRIAL);
        setReversed(source, true);
        ServerSubLevel placed = link(source);
        assertSame(INDUSTRIAL, get(placed));
        assertTrue(reversed(placed));
        // Eight platform supports around the new cart show that the copied INDUSTRIAL skin placed
        // its blocks, not only its data.
        assertEquals(8, count(placed, CreateCoasterSkins.PLATFORM_SUPPORT.get()));
        assertTrue(host.player.messages.isEmpty());
        // The stand-in hands out plots 4096 blocks apart: block the next cart's ski cell.
        host.serverLevel.setBlock(placed.getPlot().getCenterBlock().offset(4096 + 1, 0, 0), Blocks.STONE.defaultBlockState(), 3);
        set(source, SKI);
        // The link still forms, since link asserts the source id. With the ski cell blocked,
        // though, the new cart gets no user data and the player gets one action-bar line.
        ServerSubLevel refused = link(source);
        assertNull(refused.getUserDataTag());
        assertEquals(List.of("[action bar] The skin could not be copied to the new cart"), host.player.messages);
        ServerSubLevel turned = host.cart(20.5, 64.5, 0.5, 180);
        // This cart gets a fresh plot, not the blocked one, so the ski copy succeeds. The source
        // reads reversed, yet the target made with 180 instead of 0 ends up not reversed.
        assertTrue(LinkedCartSkins.copy(source, turned));
        assertFalse(reversed(turned));
    }

    @Test
    void copyRefusesBeforeChangingAnything() {
        ServerSubLevel source = host.cart(0.5, 64.5, 0.5, 0), target = host.cart(10.5, 64.5, 0.5, 0);
        set(source, INDUSTRIAL);
        set(target, CLASSIC_COASTER);
        setSeated(target, true);
        host.hold(new ItemStack(Items.STICK));
        ClassicSeatInteraction.mount(host.player, target, 0, false);
        // Stone in one of the nine cells that count scans, next to the target's bearing, is what
        // makes the copy fail.
        host.serverLevel.setBlock(PlatformSupportManager.bearing(target).offset(0, 0, 1), Blocks.STONE.defaultBlockState(), 3);
        // A copy is taken because getUserDataTag hands back the live tag, and any later change to
        // it would change the expected value too.
        CompoundTag data = target.getUserDataTag().copy();
        assertFalse(LinkedCartSkins.copy(source, target));
        assertTrue(host.player.isPassenger());
        assertEquals(data, target.getUserDataTag());
        set(target, SKI);
        SkiManager.ensure(target);
        // Still refused while the stone is in place; the six colliders and the SKI flag on the
        // bearing show the existing ski blocks were left alone.
        assertFalse(LinkedCartSkins.copy(source, target));
        assertEquals(6, count(target, CreateCoasterSkins.SKI_COLLIDER.get()));
        assertTrue(host.serverLevel.getBlockState(PlatformSupportManager.bearing(target)).getValue(SkiBearingState.SKI));
    }
}
