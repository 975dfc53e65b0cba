// Stand-in for a player: hands, inventory, sneaking, game mode, permission level and the open menu.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final Inventory inventory;
    public AbstractContainerMenu containerMenu;
    public boolean creative;
    public int permissionLevel;
    private boolean shiftKeyDown;

    protected Player(Level level, Inventory inventory) {
        super(EntityType.PLAYER, level);
        this.inventory = inventory == null ? new Inventory(this) : inventory;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.getItem(36);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        inventory.setItem(hand == InteractionHand.MAIN_HAND ? inventory.selected : 36, stack);
    }

    // A player's hands are its inventory's slots.
    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND || slot == EquipmentSlot.OFFHAND) {
            setItemInHand(slot == EquipmentSlot.MAINHAND ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND, stack);
        } else {
            super.setItemSlot(slot, stack);
        }
    }

    public boolean isCreative() {
        return creative;
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    @Override
    public Component getName() {
        return Component.literal("Dev");
    }

    /**
     * The game points containerMenu back at the player's own inventory menu rather than leaving it
     * null.
     */
    public void closeContainer() {
        if (containerMenu != null) {
            containerMenu.removed(this);
        }
        containerMenu = null;
    }

    /** Shows a message to this player; the host prints and keeps it. */
    public void displayClientMessage(Component message, boolean actionBar) {
        standin.Launcher.show(message, actionBar);
    }
}
