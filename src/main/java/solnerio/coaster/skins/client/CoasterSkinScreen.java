/*
 * Shows one cart's skin choices: each entry of SkinCatalog.ALL becomes a button that sends a
 * SelectSkin packet for cartId. When the cart's current skin is the classic coaster, init also
 * adds a livery column on the left, plus single/dual rider buttons and a seated checkbox on the
 * right. Every choice disables its own controls and sends a packet, and nothing changes locally
 * until the server's answer arrives through updateCurrent. updateCurrent clears the pending flags
 * and rebuilds the widgets when anything shown has changed. init stores the label positions in
 * fields and render reads them, while blurProgress eases the background blur in from the first
 * init.
 */
package solnerio.coaster.skins.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import solnerio.coaster.skins.network.CartSkinNetwork;
import solnerio.coaster.skins.skin.ClassicLivery;
import solnerio.coaster.skins.skin.SkinCatalog;
import solnerio.coaster.skins.skin.SkinDefinition;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

public final class CoasterSkinScreen extends Screen {

    /**
     * Length of the blur fade in milliseconds; blurProgress reaches 1 once this much time has
     * passed since the first init.
     */
    private static final float BLUR_FADE_MILLIS = 350.0F;

    private final UUID cartId;
    /**
     * A value of -1 means init has not run yet; blurProgress returns 0 until it has.
     */
    private long openedAtMillis = -1L;
    private SkinDefinition current;
    private boolean seated;
    private boolean dual;
    /**
     * Set while a SetRiders packet is in flight and cleared by updateCurrent, so the rider buttons
     * stay inactive even if the widgets are rebuilt in the meantime.
     */
    private boolean ridersPending;
    private ClassicLivery livery;
    /**
     * Set while a SetLivery packet is in flight and cleared by updateCurrent; while it is set,
     * init builds every livery button inactive.
     */
    private boolean liveryPending;
    /**
     * Label coordinates are computed in init next to the widgets they caption and read back in
     * render, which draws the text itself.
     */
    private int liveryLabelX;
    private int liveryLabelY;
    private final Map<ClassicLivery, Button> liveryButtons = new HashMap<>();
    private int seatedLabelX;
    private int seatedLabelY;
    private int ridersLabelY;
    private Checkbox seatedCheckbox;
    private Button singleButton;
    private Button dualButton;

    /**
     * Lets updateCurrent refresh the check mark on every skin button without rebuilding them.
     */
    private final Map<SkinDefinition, Button> buttons = new HashMap<>();

    public CoasterSkinScreen(
            final UUID cartId,
            final SkinDefinition current,
            final boolean seated,
            final boolean dual,
            final ClassicLivery livery) {
        super(Component.translatable("screen.create_coaster_skins.title"));
        this.cartId = cartId;
        this.current = current;
        this.seated = seated;
        this.dual = dual;
        this.livery = livery;
    }

    public UUID cartId() {
        return this.cartId;
    }

    @Override
    protected void init() {
        // rebuildWidgets calls init again, so the first open time is kept and a resize or rebuild
        // does not restart the fade.
        if (this.openedAtMillis < 0L) {
            this.openedAtMillis = Util.getMillis();
        }
        // Old widgets are discarded on every init, and seatedCheckbox is left null unless the
        // classic branch recreates it. updateCurrent relies on that null to skip its checkbox
        // test.
        this.buttons.clear();
        this.liveryButtons.clear();
        this.seatedCheckbox = null;
        // For example, width 480 gives 480-248=232, capped to 200, and side columns of min(108,
        // 140-18)=108. Width 300 gives 52, raised to 100, and side columns of (200/2)-18=82.
        final int buttonWidth = Math.min(200, Math.max(100, this.width - 248));
        final int sideButtonWidth = Math.min(108, (this.width - buttonWidth) / 2 - 18);
        final int buttonHeight = 20;
        final int spacing = 4;
        final int x = (this.width - buttonWidth) / 2;
        // Centres the column: each row takes 24 px and 24 px more is reserved for the Done button.
        // With five skins the top row starts at height/2 - (120+24)/2 = height/2 - 72.
        int y = this.height / 2 - (SkinCatalog.ALL.size() * (buttonHeight + spacing) + 24) / 2;
        for (final SkinDefinition skin : SkinCatalog.ALL) {
            // Pressing only sends the request; current and the check mark change when the server
            // answers through updateCurrent.
            final Button button = Button.builder(this.label(skin), pressed ->
                            PacketDistributor.sendToServer(
                                    new CartSkinNetwork.SelectSkin(this.cartId, skin.id().toString())))
                    .bounds(x, y, buttonWidth, buttonHeight)
                    .tooltip(Tooltip.create(Component.translatable(
                            "skin.create_coaster_skins." + skin.id().getPath() + ".description")))
                    .build();
            this.buttons.put(skin, this.addRenderableWidget(button));
            // The extra controls are only built when the classic skin is the one already applied,
            // and they are placed relative to its row's y.
            if (skin == SkinCatalog.CLASSIC_COASTER && this.current == skin) {
                final Component seatedLabel = Component.translatable("screen.create_coaster_skins.seated");
                // The livery column sits 10 px left of the skin column, with its label 14 px above
                // the first livery button (y-42 against y-28).
                this.liveryLabelX = x - sideButtonWidth - 10;
                this.liveryLabelY = y - 42;
                int rowY = y - 28;
                for (final ClassicLivery liveryChoice : ClassicLivery.values()) {
                    final Button liveryButton = this.addRenderableWidget(Button.builder(
                                    this.liveryLabel(liveryChoice), pressed -> this.selectLivery(liveryChoice))
                            .bounds(this.liveryLabelX, rowY, sideButtonWidth, buttonHeight)
                            .build());
                    // The already chosen livery can't be pressed again, and no livery button can
                    // be pressed while a change is pending.
                    liveryButton.active = !this.liveryPending && liveryChoice != this.livery;
                    this.liveryButtons.put(liveryChoice, liveryButton);
                    rowY += buttonHeight + spacing;
                }
                this.seatedLabelX = x + buttonWidth + 10;
                // If both rider labels plus 24 px of padding and the gap don't fit in one side
                // column, the buttons stack at full width. Otherwise they share the row, so a side
                // width of 108 gives (108-4)/2=52 each.
                final boolean stackRiderButtons = this.font.width(this.riderLabel(false))
                        + this.font.width(this.riderLabel(true)) + 24 + spacing > sideButtonWidth;
                final int choiceWidth = stackRiderButtons ? sideButtonWidth : (sideButtonWidth - spacing) / 2;
                this.ridersLabelY = y - 41;
                // When the rider buttons stack, the seated label moves down one row so it stays
                // below the dual button.
                this.seatedLabelY = y + 5 + (stackRiderButtons ? buttonHeight + spacing : 0);
                this.singleButton = this.addRenderableWidget(Button.builder(
                                this.riderLabel(false), pressed -> this.selectRiders(false))
                        .bounds(this.seatedLabelX, y - 28, choiceWidth, buttonHeight)
                        .build());
                this.dualButton = this.addRenderableWidget(Button.builder(
                                this.riderLabel(true), pressed -> this.selectRiders(true))
                        .bounds(this.seatedLabelX
                                        + (stackRiderButtons ? 0 : choiceWidth + spacing),
                                y - 28 + (stackRiderButtons ? buttonHeight + spacing : 0),
                                choiceWidth,
                                buttonHeight)
                        .build());
                // Rider count only matters for a seated cart, so both buttons stay disabled when
                // the cart is not seated or a rider change is pending.
                this.singleButton.active = this.dualButton.active = this.seated && !this.ridersPending;
                // The checkbox sits just right of the seated label, whose text render draws at
                // seatedLabelX, and it is raised 4 px to line up with that text.
                final Checkbox checkbox = Checkbox.builder(Component.empty(), this.font)
                        .pos(this.seatedLabelX + this.font.width(seatedLabel) + 6, this.seatedLabelY - 4)
                        .selected(this.seated)
                        .onValueChange((value, selected) -> {
                            // Disables the checkbox and both rider buttons until the server
                            // answers. The inactive checkbox makes updateCurrent rebuild, and the
                            // rebuild brings these controls back active.
                            value.active = false;
                            this.singleButton.active = false;
                            this.dualButton.active = false;
                            PacketDistributor.sendToServer(
                                    new CartSkinNetwork.SetSeated(this.cartId, selected));
                        })
                        .build();
                checkbox.setMessage(seatedLabel);
                this.addRenderableWidget(checkbox);
                this.seatedCheckbox = checkbox;
            }
            // Advances past every row, including the classic row, so the next skin button lands
            // below it.
            y += buttonHeight + spacing;
        }
        this.addRenderableWidget(Button.builder(Component.translatable("gui.done"), pressed -> this.onClose())
                .bounds(x, y + 4, buttonWidth, buttonHeight)
                .build());
    }

    private Component label(final SkinDefinition skin) {
        // Appends to a copy so the skin's shared name component is left unchanged.
        return skin == this.current ? skin.name().copy().append("  ✓") : skin.name();
    }

    /**
     * Applies the cart state the server reports. A rebuild happens when any value differs, when
     * either request is pending, or when the checkbox is disabled or out of step with seated.
     * Otherwise only the skin labels are refreshed.
     */
    public void updateCurrent(final SkinDefinition skin, final boolean seated, final boolean dual, final ClassicLivery livery) {
        final boolean layoutChanged = this.current != skin || this.seated != seated || this.dual != dual || this.livery != livery
                || this.liveryPending || this.ridersPending
                || this.seatedCheckbox != null && (!this.seatedCheckbox.active || this.seatedCheckbox.selected() != seated);
        // The fields are assigned and the pending flags cleared before rebuildWidgets, because
        // init reads them to decide the layout and which buttons are active.
        this.current = skin;
        this.seated = seated;
        this.dual = dual;
        this.livery = livery;
        this.ridersPending = false;
        this.liveryPending = false;
        if (layoutChanged) {
            this.rebuildWidgets();
        }
        this.buttons.forEach((itemSkin, button) -> button.setMessage(this.label(itemSkin)));
    }

    private Component riderLabel(final boolean optionDual) {
        final Component label = Component.translatable("screen.create_coaster_skins.riders."
                + (optionDual ? "dual" : "single"));
        return optionDual == this.dual ? label.copy().append(" ✓") : label;
    }

    private void selectRiders(final boolean selectedDual) {
        // Ignored when the cart is not seated, while a request is pending, or when the count
        // already matches, so at most one SetRiders packet is in flight.
        if (!this.seated || this.ridersPending || selectedDual == this.dual) {
            return;
        }
        this.ridersPending = true;
        this.singleButton.active = false;
        this.dualButton.active = false;
        PacketDistributor.sendToServer(new CartSkinNetwork.SetRiders(this.cartId, selectedDual));
    }

    private Component liveryLabel(final ClassicLivery option) {
        final Component label = Component.translatable("screen.create_coaster_skins.livery." + option.id());
        return option == this.livery ? label.copy().append(" ✓") : label;
    }

    private void selectLivery(final ClassicLivery option) {
        // Likewise, at most one SetLivery packet is in flight, and choosing the current livery
        // sends nothing.
        if (this.liveryPending || option == this.livery) {
            return;
        }
        this.liveryPending = true;
        this.liveryButtons.values().forEach(button -> button.active = false);
        PacketDistributor.sendToServer(new CartSkinNetwork.SetLivery(this.cartId, option.id()));
    }

    /**
     * Returns 0 before the first init. At 175 ms t=0.5 gives 0.5, and at 100 ms t≈0.286 gives
     * about 0.198, so the fade starts slowly and ends slowly.
     */
    public float blurProgress() {
        if (this.openedAtMillis < 0L) {
            return 0.0F;
        }
        final float elapsed = Mth.clamp(
                (Util.getMillis() - this.openedAtMillis) / BLUR_FADE_MILLIS,
                0.0F,
                1.0F);
        // Smoothstep easing of the fade-in.
        return elapsed * elapsed * (3.0F - 2.0F * elapsed);
    }

    @Override
    public void renderBackground(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTicks) {
        // With no world loaded the default background is used. In a world the screen blurs and
        // darkens it, then posts BackgroundRendered itself so listeners still receive that event.
        if (this.minecraft.level == null) {
            super.renderBackground(graphics, mouseX, mouseY, partialTicks);
        } else {
            this.renderBlurredBackground(partialTicks);
            this.renderTransparentBackground(graphics);
            NeoForge.EVENT_BUS.post(new ScreenEvent.BackgroundRendered(this, graphics));
        }
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the screen is open.
        return false;
    }

    @Override
    public void render(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTicks) {
        super.render(graphics, mouseX, mouseY, partialTicks);
        // These labels belong to the classic-only controls, so they are drawn only in that case,
        // at the positions init stored.
        if (this.current == SkinCatalog.CLASSIC_COASTER) {
            final int labelColour = 0xDDDDDD;
            graphics.drawString(this.font,
                    Component.translatable("screen.create_coaster_skins.livery"),
                    this.liveryLabelX, this.liveryLabelY, labelColour);
            graphics.drawString(this.font,
                    Component.translatable("screen.create_coaster_skins.riders"),
                    this.seatedLabelX, this.ridersLabelY, this.seated ? labelColour : 0x777777);
            graphics.drawString(this.font,
                    Component.translatable("screen.create_coaster_skins.seated"),
                    this.seatedLabelX, this.seatedLabelY, labelColour);
        }
        final int totalHeight = SkinCatalog.ALL.size() * 24 + 24;
        final int y = this.height / 2 - totalHeight / 2 - 42;
        graphics.drawCenteredString(this.font, this.title, this.width / 2, y, 0xFFFFFF);
        final Component current = Component.translatable(
                "screen.create_coaster_skins.current", this.current.name());
        graphics.drawCenteredString(this.font, current, this.width / 2, y + 16, 0xDDDDDD);
    }
}
