// Stand-in for a menu slot over an item handler.
package net.neoforged.neoforge.items;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class SlotItemHandler extends Slot {
    private final ItemStackHandler itemHandler;

    public SlotItemHandler(ItemStackHandler itemHandler, int index, int x, int y) {
        super(new Container() {
            @Override
            public int getContainerSize() {
                return itemHandler.getSlots();
            }

            @Override
            public ItemStack getItem(int slot) {
                return itemHandler.getStackInSlot(slot);
            }

            @Override
            public void setItem(int slot, ItemStack stack) {
                itemHandler.setStackInSlot(slot, stack);
            }
        }, index, x, y);
        this.itemHandler = itemHandler;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        // Validity is always checked against handler slot 0, whatever this slot's index, unlike
        // NeoForge, which passes the slot's own index.
        return !stack.isEmpty() && itemHandler.isItemValid(0, stack);
    }
}
