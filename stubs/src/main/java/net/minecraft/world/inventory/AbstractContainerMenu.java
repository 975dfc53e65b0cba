// Stand-in for a container menu: slots, the carried stack, clicks (pick up/place, shift-click) and the stack merge.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        return slot;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack carried) {
        this.carried = carried;
    }

    /**
     * The button is ignored: an empty cursor takes the whole slot, and a filled cursor only goes
     * into an empty slot, with no half pickup, merge or swap as in the game.
     */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (clickType == ClickType.QUICK_MOVE) {
            quickMoveStack(player, slotId);
            return;
        }
        Slot slot = slots.get(slotId);
        if (carried.isEmpty()) {
            carried = slot.getItem();
            slot.set(ItemStack.EMPTY);
        } else if (!slot.hasItem() && slot.mayPlace(carried)) {
            slot.set(carried.split(slot.getMaxStackSize(carried)));
        }
    }

    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int i = 0; i < end - start && !stack.isEmpty(); i++) {
                Slot slot = slots.get(reverse ? end - 1 - i : start + i);
                ItemStack present = slot.getItem();
                int limit = slot.getMaxStackSize(stack);
                if (pass == 0 && !present.isEmpty() && ItemStack.isSameItemSameComponents(present, stack) && present.getCount() < limit) {
                    int amount = Math.min(stack.getCount(), limit - present.getCount());
                    present.grow(amount);
                    stack.shrink(amount);
                    slot.setChanged();
                    moved = true;
                } else if (pass == 1 && present.isEmpty() && slot.mayPlace(stack)) {
                    slot.set(stack.split(limit));
                    return true;
                }
            }
        }
        return moved;
    }

    public void removed(Player player) {
        if (!carried.isEmpty()) {
            // Items that do not fit are lost here, where the game drops the leftover into the
            // world.
            player.getInventory().add(carried);
            carried = ItemStack.EMPTY;
        }
    }

    /** Host sync: copies another menu's slot contents into this one, as the game's slot packets do; the twins' one inventory needs none. */
    public void copyFrom(AbstractContainerMenu other) {
        for (int i = 0; i < slots.size(); i++) {
            if (slots.get(i).container != other.slots.get(i).container) {
                slots.get(i).set(other.slots.get(i).getItem().copy());
            }
        }
    }
}
