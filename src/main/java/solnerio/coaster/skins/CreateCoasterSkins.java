/*
 * Mod entry point that wires the skins add-on into the game. The constructor attaches the item and
 * block deferred registers to the mod event bus and registers the network payloads and the
 * creative-tab hook there. It also subscribes two game-bus listeners that hand each newly added
 * physics sub-level to the platform-support and ski managers. The two registered blocks share one
 * property set, and the screwdriver is the only item.
 */
package solnerio.coaster.skins;

import dev.ryanhcode.sable.neoforge.event.ForgeSableSubLevelAddedEvent;
import dev.silvergold.simulatedcoasters.SimulatedCoasters;

import solnerio.coaster.skins.item.ScrewDriverItem;
import solnerio.coaster.skins.network.CartSkinNetwork;
import solnerio.coaster.skins.platform.PlatformSupportBlock;
import solnerio.coaster.skins.platform.PlatformSupportManager;
import solnerio.coaster.skins.ski.SkiColliderBlock;
import solnerio.coaster.skins.ski.SkiManager;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(CreateCoasterSkins.MODID)
public class CreateCoasterSkins {
    public static final String MODID = "create_coaster_skins";

    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.ITEM, MODID);
    private static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(Registries.BLOCK, MODID);
    /**
     * Hardness -1 makes the block unbreakable by players, and the huge blast resistance makes
     * explosions ignore it. It drops nothing, and PushReaction.BLOCK stops pistons from moving it;
     * SKI_COLLIDER below uses the same settings.
     */
    public static final DeferredHolder<Block, PlatformSupportBlock> PLATFORM_SUPPORT =
            BLOCKS.register("platform_support", () -> new PlatformSupportBlock(BlockBehaviour.Properties.of()
                    .strength(-1.0F, 3600000.0F).noOcclusion().noLootTable()
                    .pushReaction(PushReaction.BLOCK)));
    public static final DeferredHolder<Block, SkiColliderBlock> SKI_COLLIDER =
            BLOCKS.register("ski_collider", () -> new SkiColliderBlock(BlockBehaviour.Properties.of()
                    .strength(-1.0F, 3600000.0F).noOcclusion().noLootTable()
                    .pushReaction(PushReaction.BLOCK)));

    /**
     * Limited to stacks of one.
     */
    public static final DeferredHolder<Item, ScrewDriverItem> SCREWDRIVER =
            ITEMS.register("screwdriver", () -> new ScrewDriverItem(new Item.Properties().stacksTo(1)));

    public CreateCoasterSkins(IEventBus modEventBus) {
        // Both deferred registers are attached to the mod bus during construction, so their
        // entries exist when the registry events fire.
        ITEMS.register(modEventBus);
        BLOCKS.register(modEventBus);
        modEventBus.addListener(CartSkinNetwork::registerPayloads);
        modEventBus.addListener(CreateCoasterSkins::addCreativeItem);
        // Each listener forwards the added sub-level on its own, so both managers see every added
        // sub-level.
        NeoForge.EVENT_BUS.addListener((ForgeSableSubLevelAddedEvent event) -> PlatformSupportManager.onAdded(event.getSubLevel()));
        NeoForge.EVENT_BUS.addListener((ForgeSableSubLevelAddedEvent event) -> SkiManager.onAdded(event.getSubLevel()));
    }

    /**
     * Adds the screwdriver only while the main Simulated Coasters tab is being built; other tabs
     * are left unchanged.
     */
    private static void addCreativeItem(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey().equals(SimulatedCoasters.MAIN_CREATIVE_TAB.getKey())) {
            event.accept(SCREWDRIVER.get());
        }
    }
}
