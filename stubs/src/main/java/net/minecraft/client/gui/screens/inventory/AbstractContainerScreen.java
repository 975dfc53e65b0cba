// Stand-in for Minecraft's AbstractContainerScreen: centred image, background, labels, closes the container.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int titleLabelX = 8;
    protected int titleLabelY = 6;
    protected int inventoryLabelX = 8;
    protected int inventoryLabelY;
    protected final T menu;
    protected final Component playerInventoryTitle = Component.translatable("container.inventory");
    protected int leftPos;
    protected int topPos;
    private boolean closed;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
        this.inventoryLabelY = imageHeight - 94;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Unlike the game's screen, no slots, item stacks, hover highlight or carried item are
        // drawn: only the background, the widgets and the two labels.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        // The game draws the labels (renderLabels) relative to the image.
        guiGraphics.drawString(font, title, leftPos + titleLabelX, topPos + titleLabelY, 0xFF404040, false);
        guiGraphics.drawString(font, playerInventoryTitle, leftPos + inventoryLabelX, topPos + inventoryLabelY, 0xFF404040, false);
    }

    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        renderBg(guiGraphics, partialTick, mouseX, mouseY);
    }

    protected abstract void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY);

    /**
     * This body is empty, whereas the game's version draws the tooltip of the hovered slot's item.
     */
    protected void renderTooltip(GuiGraphics guiGraphics, int x, int y) {
    }

    public T getMenu() {
        return menu;
    }

    @Override
    public void onClose() {
        closeContainer();
        super.onClose();
    }

    @Override
    public void removed() {
        closeContainer();
    }

    // Once only: the player's closeContainer may come back here through setScreen(null).
    private void closeContainer() {
        if (!closed) {
            closed = true;
            minecraft.player.closeContainer();
        }
    }
}
