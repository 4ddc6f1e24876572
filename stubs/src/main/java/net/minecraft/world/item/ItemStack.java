// Stand-in for Minecraft's ItemStack.
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    private final Item item;
    private final int count;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /**
     * Only a null item gives AIR, whereas Minecraft gives AIR for any empty stack, count 0
     * included.
     */
    public Item getItem() { return item == null ? Items.AIR : item; }
    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }
    public int getCount() { return count; }
    public boolean is(Item other) { return getItem() == other; }
    @Override public String toString() { return count + " " + getItem(); }
}
