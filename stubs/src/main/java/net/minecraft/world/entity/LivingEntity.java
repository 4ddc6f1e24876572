// Stand-in for Minecraft's LivingEntity: attributes and the items in hand.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, Double> attributes = new HashMap<>();
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);
    private float health = 20.0F;

    protected LivingEntity(Level level) {
        super(level);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        // Any attribute falls back to its default, whereas Minecraft throws when the entity lacks
        // the attribute.
        return attributes.getOrDefault(attribute.value(), attribute.value().defaultValue());
    }

    public void setAttributeValue(Holder<Attribute> attribute, double value) {
        attributes.put(attribute.value(), value);
    }

    public ItemStack getItemInHand(InteractionHand hand) { return hands.getOrDefault(hand, ItemStack.EMPTY); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { hands.put(hand, stack); }
    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }
    /**
     * Health is not clamped here, whereas Minecraft clamps it between 0 and the maximum.
     */
    public void setHealth(float health) { this.health = health; }
    @Override public boolean isAlive() { return super.isAlive() && health > 0.0F; }
}
