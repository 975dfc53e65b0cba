// Stand-in for a player's inventory: 36 slots (0-8 the hotbar) and the off hand.
package net.minecraft.world.entity.player;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    private final ItemStack[] items = new ItemStack[37];
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        this.player = player;
        java.util.Arrays.fill(items, ItemStack.EMPTY);
    }

    public ItemStack getSelected() {
        return items[selected];
    }

    /**
     * Fills slots in index order in one pass, whereas the game first tops up matching stacks
     * (selected and off-hand first), then uses a free slot.
     */
    public boolean add(ItemStack stack) {
        for (int slot = 0; slot < 36 && !stack.isEmpty(); slot++) {
            ItemStack present = items[slot];
            if (present.isEmpty()) {
                items[slot] = stack.split(Math.min(stack.getCount(), stack.getMaxStackSize()));
            } else if (ItemStack.isSameItemSameComponents(present, stack) && present.getCount() < present.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), present.getMaxStackSize() - present.getCount());
                present.grow(moved);
                stack.shrink(moved);
            }
        }
        return stack.isEmpty();
    }

    @Override
    public int getContainerSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int slot) {
        return items[slot];
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }
}
