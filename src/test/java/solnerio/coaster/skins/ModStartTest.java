/*
 * Boots the host once and checks what the mod's start-up leaves behind: the blocks and item it
 * registered, its payload registrations with their versions, the one creative tab that lists the
 * screwdriver, and the order of the loader's start-up log. Every check reads registries or logs
 * that Host.boot fills, so all of them must come after the boot call.
 */
package solnerio.coaster.skins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.silvergold.simulatedcoasters.SimulatedCoasters;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.Test;
import standin.host.Host;
import standin.host.HostAgent;

/** J1: the mod's constructor and the start-up events as the host posts them. */
class ModStartTest {
    /**
     * Builds ids in the mod's namespace, so each registry lookup uses the key the mod registered
     * under.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(CreateCoasterSkins.MODID, path);
    }

    @Test
    void registersBlocksItemPayloadsAndTheCreativeTabEntry() {
        Host host = Host.boot();
        // assertSame rather than assertEquals: the registry must hold the very object that the
        // mod's field returns, not merely an equal one.
        assertSame(CreateCoasterSkins.PLATFORM_SUPPORT.get(), BuiltInRegistries.BLOCK.get(id("platform_support")));
        assertSame(CreateCoasterSkins.SKI_COLLIDER.get(), BuiltInRegistries.BLOCK.get(id("ski_collider")));
        assertSame(CreateCoasterSkins.SCREWDRIVER.get(), BuiltInRegistries.ITEM.get(id("screwdriver")));
        // Keeps only this mod's payloads and turns each into path@version, sorted. The comparison
        // then ignores registration order and other mods' payloads, and all eight must carry
        // version 7.
        List<String> payloads = PayloadRegistrar.REGISTERED.values().stream()
                .filter(registration -> registration.id().getNamespace().equals(CreateCoasterSkins.MODID))
                .map(registration -> registration.id().getPath() + "@" + registration.version()).sorted().toList();
        assertEquals(List.of("open_selector@7", "request_skins@7", "select_skin@7", "set_livery@7", "set_riders@7",
                "set_seated@7", "sit_in_cell@7", "sync_skins@7"), payloads);
        // Checks every tab both ways: the screwdriver must appear in the main Simulated Coasters
        // tab and in no other. The tab id is the failure message, so a failure names the tab.
        for (ResourceLocation tab : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) {
            boolean listed = BuiltInRegistries.CREATIVE_MODE_TAB.get(tab).getDisplayItems().stream()
                    .map(ItemStack::getItem).anyMatch(item -> item == CreateCoasterSkins.SCREWDRIVER.get());
            assertEquals(tab.equals(SimulatedCoasters.MAIN_CREATIVE_TAB.getId()), listed, tab.toString());
        }
        // The loader: both mods constructed (common first), subscribers on the game bus, then the
        // start-up events in order, and every mixin applied.
        List<String> order = List.of("constructed mod " + CreateCoasterSkins.class.getName(),
                "constructed mod solnerio.coaster.skins.client.CoasterSkinClient",
                "registered subscriber solnerio.coaster.skins.ski.SkiManager", "posted registration",
                "posted payload registration", "posted creative tab contents", "posted model events (14 extra models)",
                "mixins applied cleanly");
        // Filtering the start log down to the expected entries ignores unrelated lines. A missing,
        // repeated or reordered step still changes the filtered list and fails the test.
        assertEquals(order, host.startLog.stream().filter(order::contains).toList());
        // Any failure that HostAgent reports fails the test, even when every earlier check passed.
        assertTrue(HostAgent.failures().isEmpty());
    }
}
