// Stand-in for the kinds of slot click the host performs.
package net.minecraft.world.inventory;

public enum ClickType {
    /**
     * The game has more click types, such as swap and throw.
     */
    PICKUP,
    QUICK_MOVE
}
