// Stand-in for Minecraft's GuiGraphics: draws nothing.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    /**
     * Empty here; the game fills this rectangle with the colour.
     */
    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    public void hLine(int minX, int maxX, int y, int color) {
        fill(minX, y, maxX + 1, y + 1, color);
    }

    public void vLine(int x, int minY, int maxY, int color) {
        fill(x, minY + 1, x + 1, maxY, color);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }
}
