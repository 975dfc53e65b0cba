/*
 * Draws the jukebox playlist screen and turns its input into server packets: six buttons each send
 * one playlist action, and an equalizer graph lets the player set band gains by clicking, dragging
 * or cycling presets. Each gain change is first written into the menu the graph reads from, so the
 * next frame shows it, and is then sent as one payload per band. A click in the graph picks a band
 * by x and stores it in draggingBand, so later drags change only that band's gain from y until a
 * mouse release clears it. gainToY and yToGain map between gain tenths and pixel rows over the
 * same 240-tenth span.
 */
package com.lanladex.codexs_text_mod.client;

import com.lanladex.codexs_text_mod.jukebox.JukeboxEqualizerSettings;
import com.lanladex.codexs_text_mod.jukebox.JukeboxPlaylistMenu;
import com.lanladex.codexs_text_mod.network.JukeboxEqualizerPayload;
import com.lanladex.codexs_text_mod.network.JukeboxPlaylistActionPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client-side screen for the jukebox playlist controls.
 *
 * <p>Shows the 8x4 CD library and the player inventory on the left, and
 * playlist buttons plus the 8-band equalizer on the right.
 */
public class JukeboxPlaylistScreen extends AbstractContainerScreen<JukeboxPlaylistMenu> {
    /**
     * The right panel spans x 176 to 294 of the 304-wide image.
     */
    private static final int RIGHT_PANEL_LEFT = 176;
    private static final int RIGHT_PANEL_WIDTH = 118;
    private static final int BUTTON_LEFT = 183;
    private static final int BUTTON_WIDTH = 104;
    private static final int BUTTON_HEIGHT = 20;
    /**
     * The graph box sits at (184, 151) in image space; knobs travel only over rows top+2 to
     * top+25, which is EQ_HEIGHT - 4 = 23 px.
     */
    private static final int EQ_LEFT = 184;
    private static final int EQ_TOP = 151;
    private static final int EQ_WIDTH = 102;
    private static final int EQ_HEIGHT = 27;

    /**
     * -1 means no band is being dragged.
     */
    private int draggingBand = -1;
    /**
     * Starts at -1 so the first press picks preset 0; it does not track the current gains, and a
     * new screen starts again at the first preset.
     */
    private int presetIndex = -1;
    private Button presetButton;

    /** Creates the custom-sized playlist/equalizer GUI. */
    public JukeboxPlaylistScreen(JukeboxPlaylistMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // Set before init, because the base init centres leftPos and topPos using these sizes.
        this.imageWidth = 304;
        this.imageHeight = 196;
        // Places the inventory label between the library panel's bottom (89) and the inventory
        // panel's top (101).
        this.inventoryLabelY = 92;
    }

    @Override
    protected void init() {
        super.init();
        addControl(0, "button.codexs_text_mod.jukebox_start",
                JukeboxPlaylistActionPayload.Action.START);
        addControl(1, "button.codexs_text_mod.jukebox_stop",
                JukeboxPlaylistActionPayload.Action.STOP);
        addControl(2, "button.codexs_text_mod.jukebox_previous",
                JukeboxPlaylistActionPayload.Action.PREVIOUS);
        addControl(3, "button.codexs_text_mod.jukebox_next",
                JukeboxPlaylistActionPayload.Action.NEXT);
        addControl(4, "button.codexs_text_mod.jukebox_mode",
                JukeboxPlaylistActionPayload.Action.TOGGLE_MODE);
        addControl(5, "button.codexs_text_mod.jukebox_import",
                JukeboxPlaylistActionPayload.Action.IMPORT_LOCAL_MUSIC);
        // The preset button sits in the equalizer header, right of the label.
        presetButton = addRenderableWidget(Button.builder(Component.translatable("button.codexs_text_mod.eq_preset"),
                        button -> applyNextPreset())
                .bounds(leftPos + EQ_LEFT + 30, topPos + EQ_TOP - 13, 73, 12)
                .build());
    }

    /**
     * Buttons stack 21 px apart: 20 px high with a 1 px gap, so row 5 spans y 123 to 143 and ends
     * at the bottom of the inner panel drawn in renderBg.
     */
    private void addControl(int row, String key, JukeboxPlaylistActionPayload.Action action) {
        int x = leftPos + BUTTON_LEFT;
        int y = topPos + 18 + row * 21;
        addRenderableWidget(Button.builder(Component.translatable(key), button -> send(action))
                .bounds(x, y, BUTTON_WIDTH, BUTTON_HEIGHT)
                .build());
    }

    private void send(JukeboxPlaylistActionPayload.Action action) {
        // Every action carries the menu's pos and portable fields along with it.
        PacketDistributor.sendToServer(new JukeboxPlaylistActionPayload(menu.pos(), action,
                menu.portable(), menu.portableHand()));
    }

    private void applyNextPreset() {
        JukeboxEqualizerSettings.Preset[] presets = JukeboxEqualizerSettings.Preset.values();
        // The modulo wraps the last preset back to index 0.
        presetIndex = (presetIndex + 1) % presets.length;
        JukeboxEqualizerSettings.Preset preset = presets[presetIndex];

        int[] gains = preset.gains();
        for (int band = 0; band < gains.length; band++) {
            // Each band is set in the menu and sent as its own payload, so a preset costs one
            // packet per band.
            menu.setEqualizerGain(band, gains[band]);
            PacketDistributor.sendToServer(new JukeboxEqualizerPayload(menu.pos(), band, gains[band],
                    menu.portable(), menu.portableHand()));
        }

        // Guards against the field being unset before init has assigned it.
        if (presetButton != null) {
            presetButton.setMessage(Component.translatable(preset.translationKey()));
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xCC20242A);

        // Left panels: CD library and player inventory.
        graphics.fill(leftPos + 5, topPos + 15, leftPos + 155, topPos + 89, 0xFF111418);
        // Inventory panel, 165 px wide, fits 9 slots of 18 px starting at x 7.
        graphics.fill(leftPos + 5, topPos + 101, leftPos + 170, topPos + 181, 0xFF111418);

        graphics.fill(leftPos + RIGHT_PANEL_LEFT, topPos + 15,
                leftPos + RIGHT_PANEL_LEFT + RIGHT_PANEL_WIDTH, topPos + 181, 0xFF171B20);
        graphics.fill(leftPos + RIGHT_PANEL_LEFT + 4, topPos + 18,
                leftPos + RIGHT_PANEL_LEFT + RIGHT_PANEL_WIDTH - 4, topPos + 143, 0xFF111418);
        graphics.fill(leftPos + RIGHT_PANEL_LEFT + 4, topPos + 146,
                leftPos + RIGHT_PANEL_LEFT + RIGHT_PANEL_WIDTH - 4, topPos + 181, 0xFF111418);

        // The 8x4 library grid at 18 px pitch covers x 7 to 151 and y 17 to 89, inside the panel
        // at 5 to 155 and 15 to 89.
        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < 8; column++) {
                int x = leftPos + 7 + column * 18;
                int y = topPos + 17 + row * 18;
                drawSlot(graphics, x, y);
            }
        }

        // Three inventory rows at y 103, 121 and 139 end at 157, leaving 4 px before the hotbar
        // row at 161.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                int x = leftPos + 7 + column * 18;
                int y = topPos + 103 + row * 18;
                drawSlot(graphics, x, y);
            }
        }

        for (int column = 0; column < 9; column++) {
            drawSlot(graphics, leftPos + 7 + column * 18, topPos + 161);
        }

        drawEqualizer(graphics);
    }

    private void drawEqualizer(GuiGraphics graphics) {
        int x = leftPos + EQ_LEFT;
        int y = topPos + EQ_TOP;
        graphics.drawString(font, Component.translatable("label.codexs_text_mod.eq"), x, y - 10, 0xFFE6E6EA, false);
        // The backing runs 15 px below the graph to hold the two staggered label rows.
        graphics.fill(x - 2, y - 1, x + EQ_WIDTH + 2, y + EQ_HEIGHT + 15, 0xFF0C0E11);
        // Zero-gain center line.
        graphics.hLine(x, x + EQ_WIDTH, y + EQ_HEIGHT / 2, 0xFF4B535D);

        int previousX = -1;
        int previousY = -1;
        for (int band = 0; band < JukeboxEqualizerSettings.BANDS; band++) {
            // Band centres fall 13 px apart at offsets 5, 18, ... 96, all within the 102 px width.
            int bandX = x + 5 + band * 13;
            int gain = menu.equalizerGain(band);
            int knobY = gainToY(y, gain);
            graphics.vLine(bandX, y + 2, y + EQ_HEIGHT - 2, 0xFF343B44);
            graphics.fill(bandX - 3, knobY - 2, bandX + 4, knobY + 3, 0xFF69C2FF);
            // Odd bands drop their label 7 px lower so labels 13 px apart do not overlap.
            int labelY = y + EQ_HEIGHT + 1 + (band % 2) * 7;
            int labelX = bandX - font.width(JukeboxEqualizerSettings.LABELS[band]) / 2;
            graphics.drawString(font, JukeboxEqualizerSettings.LABELS[band], labelX, labelY, 0xFFAAB2BD, false);

            // The -1 sentinel skips the first band, so the curve links each knob to the one before
            // it.
            if (previousX >= 0) {
                drawLine(graphics, previousX, previousY, bandX, knobY, 0xFFFFD166);
            }
            previousX = bandX;
            previousY = knobY;
        }
    }

    private static int gainToY(int top, int gainTenths) {
        // Example: gain MIN_GAIN + 120 gives 0.5, round(11.5) = 12, so y = top + 13, the same row
        // as the centre line at EQ_HEIGHT / 2.
        float normalized = (gainTenths - JukeboxEqualizerSettings.MIN_GAIN) / 240.0F;
        return top + EQ_HEIGHT - 2 - Math.round(normalized * (EQ_HEIGHT - 4));
    }

    private static int yToGain(int top, double mouseY) {
        // The inverse of gainToY: the row is clamped to the 23 px track and flipped, so the top of
        // the track gives MIN_GAIN + 240 and anything at or below top + 25 gives MIN_GAIN.
        float normalized = 1.0F - Mth.clamp((float) ((mouseY - top - 2.0) / (EQ_HEIGHT - 4)), 0.0F, 1.0F);
        int raw = JukeboxEqualizerSettings.MIN_GAIN + Math.round(normalized * 240);
        // Snaps to a multiple of 5 tenths, e.g. raw 37 becomes round(7.4) * 5 = 35 and raw 38
        // becomes 40.
        return Math.round(raw / 5.0F) * 5;
    }

    private void setBandFromMouse(double mouseX, double mouseY) {
        int band = bandAt(mouseX);
        if (band < 0) {
            return;
        }

        int gain = yToGain(topPos + EQ_TOP, mouseY);
        menu.setEqualizerGain(band, gain);
        PacketDistributor.sendToServer(new JukeboxEqualizerPayload(menu.pos(), band, gain,
                menu.portable(), menu.portableHand()));
    }

    private int bandAt(double mouseX) {
        int x = leftPos + EQ_LEFT;
        // Positions left of the graph or at x + 102 and beyond give -1, which callers treat as no
        // band.
        int relative = (int) Math.floor(mouseX - x);
        if (relative < 0 || relative >= EQ_WIDTH) {
            return -1;
        }
        // Rounds to the nearest band centre: relative 11 gives round(0.46) = 0 and relative 12
        // gives round(0.54) = 1. The clamp keeps 0 to 4 on band 0 and 101 on band 7.
        return Mth.clamp(Math.round((relative - 5) / 13.0F), 0, 7);
    }

    private static void drawLine(GuiGraphics graphics, int x1, int y1, int x2, int y2, int color) {
        int dx = Math.abs(x2 - x1);
        int dy = Math.abs(y2 - y1);
        // Stepping once per pixel along the longer axis leaves no gaps in the line.
        int steps = Math.max(dx, dy);
        for (int i = 0; i <= steps; i++) {
            // When both points coincide, steps is 0; this guard avoids a divide by zero and draws
            // one pixel.
            float t = steps == 0 ? 0.0F : (float) i / steps;
            int x = Math.round(Mth.lerp(t, x1, x2));
            int y = Math.round(Mth.lerp(t, y1, y2));
            graphics.fill(x, y, x + 1, y + 1, color);
        }
    }

    private static void drawSlot(GuiGraphics graphics, int x, int y) {
        graphics.fill(x, y, x + 18, y + 18, 0xFF2A2F36);
        graphics.fill(x + 1, y + 1, x + 17, y + 17, 0xFF0C0E11);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The order layers the dimmed backdrop first, then the panels, widgets and slots, then
        // tooltips on top.
        renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The graph takes left clicks before the base class sees them. A click on the right edge
        // is inside these bounds but gets band -1, so it changes nothing and is still consumed.
        if (button == 0 && isInEqualizer(mouseX, mouseY)) {
            draggingBand = bandAt(mouseX);
            setBandFromMouse(mouseX, mouseY);
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button,
                                double dragX, double dragY) {
        // Only the band picked on click changes, so moving sideways while dragging never switches
        // bands; each drag event sends a packet.
        if (button == 0 && draggingBand >= 0) {
            int gain = yToGain(topPos + EQ_TOP, mouseY);
            menu.setEqualizerGain(draggingBand, gain);
            PacketDistributor.sendToServer(new JukeboxEqualizerPayload(menu.pos(), draggingBand, gain,
                    menu.portable(), menu.portableHand()));
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Cleared on the release of any button, not only the left one.
        draggingBand = -1;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    private boolean isInEqualizer(double mouseX, double mouseY) {
        int x = leftPos + EQ_LEFT;
        int y = topPos + EQ_TOP;
        // Bounds are inclusive on all four sides, unlike bandAt's right edge.
        return mouseX >= x && mouseX <= x + EQ_WIDTH && mouseY >= y && mouseY <= y + EQ_HEIGHT;
    }
}
