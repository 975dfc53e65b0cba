/*
 * Builds a list of nearby entities on the client and lets the player toggle rows by clicking. Each
 * action button packs the text fields' values and the selected ids into one network payload. init
 * lays out the widgets and ends with refresh. refresh rebuilds the list from the client level and
 * prunes the selection. render draws from that list and selection, and mouseClicked maps a click
 * to a row index. Typing in the radius box refreshes the list at once, and every send rereads and
 * clamps the fields.
 */
package com.lanladex.codexs_text_mod.client;

import com.lanladex.codexs_text_mod.network.EntityActionPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Lists the entities around the player on the left; the fields and one button per action on the
 * right send an {@link EntityActionPayload}. The server checks permissions and the radius again.
 */
public class EntityManagerScreen extends Screen {
    /**
     * Translation key prefixes; field keys and lower-cased action names are appended to them.
     */
    private static final String SCREEN = "screen.codexs_text_mod.entity_manager.";
    private static final String BUTTON = "button.codexs_text_mod.entity_manager.";
    private static final int LIST_LEFT = 6;
    private static final int LIST_TOP = 20;
    private static final int ROW_HEIGHT = 12;
    /**
     * The list keeps only the 17 nearest entities, so rows run from y 20 down to 20 + 17 * 12 =
     * 224.
     */
    private static final int MAX_ROWS = 17;
    private static final int COLUMN_WIDTH = 87;

    /**
     * Entity ids picked by clicks; the set holds no duplicates and keeps click order, and a copy
     * of it in that order goes into every payload.
     */
    private final Set<Integer> selected = new LinkedHashSet<>();
    private final List<EditBox> fields = new ArrayList<>();
    /**
     * Stays empty until the first refresh; render and mouseClicked both index rows by position in
     * this list.
     */
    private List<Entity> entities = List.of();
    /**
     * Set in init from the screen width and used both to clip row text and to bound row clicks.
     */
    private int listWidth;
    /**
     * Starts on, is flipped only by its button and is sent with every action.
     */
    private boolean glowing = true;
    private EditBox radiusBox;
    private EditBox typeBox;
    private EditBox nbtBox;
    private EditBox healthBox;
    private EditBox itemBox;
    private EditBox countBox;
    private EditBox slotBox;

    private EntityManagerScreen() {
        super(Component.translatable(SCREEN + "title"));
    }

    /** Called by reflection from common code, which has already checked the permission. */
    public static void open() {
        Minecraft.getInstance().setScreen(new EntityManagerScreen());
    }

    @Override
    protected void init() {
        // init can run again on the same screen, for example after a resize, so the label list is
        // emptied first; otherwise the old boxes' labels would still be drawn.
        fields.clear();
        // The controls fill a right column of two 87px columns; the list takes the rest.
        int left = width - 185;
        // With a screen 400px wide, left is 215 and right is 307, so the second column ends at
        // 394; listWidth is then 215 - 12 = 203.
        int right = left + COLUMN_WIDTH + 5;
        listWidth = left - 6 - LIST_LEFT;
        // The radius box takes at most 3 characters, so "999" is the largest entry; radius() later
        // clamps it to 128.
        radiusBox = field("radius", left, 30, COLUMN_WIDTH, "16", 3);
        countBox = field("count", right, 30, COLUMN_WIDTH, "1", 2);
        typeBox = field("entity_type", left, 60, COLUMN_WIDTH, "", 128);
        healthBox = field("health", right, 60, COLUMN_WIDTH, "20", 16);
        itemBox = field("item_id", left, 90, COLUMN_WIDTH, "", 128);
        slotBox = field("slot", right, 90, COLUMN_WIDTH, "mainhand", 32);
        nbtBox = field("nbt", left, 120, COLUMN_WIDTH * 2 + 5, "", 2048);
        // The responder is attached only after the default value is set, so filling the box does
        // not refresh early; the refresh at the end of init covers the first list.
        radiusBox.setResponder(value -> refresh());

        // The buttons go two per row in enum order: even indexes in the left column, odd in the
        // right, for example index 3 sits at the right, y = 142 + 1 * 22 = 164.
        EntityActionPayload.Action[] actions = EntityActionPayload.Action.values();
        for (int index = 0; index < actions.length; index++) {
            EntityActionPayload.Action action = actions[index];
            addRenderableWidget(Button.builder(Component.translatable(BUTTON + action.name().toLowerCase(Locale.ROOT)),
                            button -> send(action))
                    .bounds(index % 2 == 0 ? left : right, 142 + index / 2 * 22, COLUMN_WIDTH, 20)
                    .build());
        }
        // The flag is only held on the client; the new label is set on the button at once so it
        // matches the value the next send carries.
        addRenderableWidget(Button.builder(glowingLabel(), button -> {
                    glowing = !glowing;
                    button.setMessage(glowingLabel());
                })
                .bounds(left, 208, COLUMN_WIDTH, 20)
                .build());
        addRenderableWidget(Button.builder(Component.translatable(BUTTON + "refresh"), button -> refresh())
                .bounds(right, 208, COLUMN_WIDTH, 20)
                .build());
        // Runs last because refresh reads radiusBox, which exists only after the fields are built.
        refresh();
    }

    /**
     * Each box is 16px tall and is kept both in fields, so render can draw its label 10px above
     * it, and among the screen's widgets.
     */
    private EditBox field(String key, int x, int y, int width, String value, int maxLength) {
        EditBox box = new EditBox(font, x, y, width, 16, Component.translatable(SCREEN + key));
        box.setMaxLength(maxLength);
        box.setValue(value);
        fields.add(box);
        return addRenderableWidget(box);
    }

    private Component glowingLabel() {
        return Component.translatable(BUTTON + (glowing ? "glowing_on" : "glowing_off"));
    }

    /** Lists the nearest entities within the radius, the player excluded; unlisted ids are deselected. */
    private void refresh() {
        // The search box is a cube of side 2r around the player, with the player excluded; the
        // predicate trims it to a sphere. With r = 16, an entity at offset (12, 0, 12) is inside
        // the cube, but 288 > 256, so it is dropped. Survivors are sorted nearest first and cut to
        // MAX_ROWS.
        LocalPlayer player = minecraft.player;
        int radius = radius();
        entities = minecraft.level.getEntities(player, AABB.ofSize(player.position(), radius * 2.0D, radius * 2.0D, radius * 2.0D),
                        entity -> entity.distanceToSqr(player) <= radius * radius)
                .stream()
                .sorted(Comparator.comparingDouble(entity -> entity.distanceToSqr(player)))
                .limit(MAX_ROWS)
                .toList();
        // Ids no longer listed are dropped, so a payload never carries an entity the player cannot
        // see selected.
        selected.retainAll(entities.stream().map(Entity::getId).toList());
    }

    private int radius() {
        // Examples: "300" gives 128, "0" or "-5" gives 1, "abc" gives the default 16, and "7.9"
        // gives 7 because the cast truncates.
        return Math.max(1, Math.min((int) number(radiusBox, 16), 128));
    }

    private void send(EntityActionPayload.Action action) {
        // The selection is copied into a new list, and the trimmed text fields are sent, but the
        // NBT text is sent untrimmed. Health falls back to 20 and count to 1 when unreadable, and
        // count truncates, so "2.7" sends 2. The radius goes through the same clamp as the list.
        PacketDistributor.sendToServer(new EntityActionPayload(action, radius(), new ArrayList<>(selected),
                typeBox.getValue().trim(), nbtBox.getValue(), (float) number(healthBox, 20), itemBox.getValue().trim(),
                (int) number(countBox, 1), slotBox.getValue().trim(), glowing));
    }

    /** Reads a number leniently: anything unreadable or not finite gives the default. */
    private static double number(EditBox box, double fallback) {
        try {
            double value = Double.parseDouble(box.getValue().trim());
            // "NaN" and "1e400", which parses to infinity, both yield the fallback here.
            return Double.isFinite(value) ? value : fallback;
        } catch (NumberFormatException ex) {
            return fallback;
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The background and widgets are drawn first, so the title, labels and rows are painted
        // over them.
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawString(font, title, LIST_LEFT, 6, 0xFFFFFFFF, false);
        for (EditBox field : fields) {
            // Each label is the box's own translatable name, drawn 10px above its top edge.
            graphics.drawString(font, field.getMessage(), field.getX(), field.getY() - 10, 0xFFAAB2BD, false);
        }
        if (entities.isEmpty()) {
            graphics.drawString(font, Component.translatable(SCREEN + "empty"), LIST_LEFT + 2, LIST_TOP + 2, 0xFFAAB2BD, false);
        }
        for (int row = 0; row < entities.size(); row++) {
            Entity entity = entities.get(row);
            int y = LIST_TOP + row * ROW_HEIGHT;
            // Each fill stops one pixel short of the next row, leaving a dark gap between rows;
            // selected rows are green.
            graphics.fill(LIST_LEFT, y, LIST_LEFT + listWidth, y + ROW_HEIGHT - 1,
                    selected.contains(entity.getId()) ? 0xFF2F6F3F : 0xFF111418);
            // For example "#42 minecraft:cow Cow", cut to fit listWidth - 4 pixels.
            String text = "#" + entity.getId() + " " + BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType())
                    + " " + entity.getName().getString();
            graphics.drawString(font, font.plainSubstrByWidth(text, listWidth - 4), LIST_LEFT + 2, y + 2, 0xFFE6E6EA, false);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // A click on a row toggles that entity's selection.
        int row = (int) Math.floor((mouseY - LIST_TOP) / ROW_HEIGHT);
        // Only the left button counts. Because of the floor, a click just above the list, such as
        // mouseY 19, gives row -1 and is rejected instead of truncating to row 0; mouseY 31 gives
        // row 0.
        if (button == 0 && mouseX >= LIST_LEFT && mouseX < LIST_LEFT + listWidth && row >= 0 && row < entities.size()) {
            int id = entities.get(row).getId();
            // remove returns false when the id was absent, and only then is it added, which turns
            // one click into a toggle.
            if (!selected.remove(id)) {
                selected.add(id);
            }
            // The click is consumed so widgets behind the list never see it; any other click goes
            // on to the widgets.
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps a single-player world running, so the list and refresh show the actions' results.
        return false;
    }
}
