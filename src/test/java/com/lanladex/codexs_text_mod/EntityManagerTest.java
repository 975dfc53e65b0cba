/*
 * Client and server tests of the entity manager tool: who may open it by item or key, what its
 * buttons do to entities in range, and how bad input and refused requests are reported. setUp puts
 * a pig, a cow and a zombie 2, 4 and 6 blocks east of the player, a second pig at (+12, +12) and
 * another server player 8 blocks along z. tearDown kills the mobs, removes that player from both
 * levels, closes the screen, empties the hand and resets access, simple mode and the player's
 * permissions.
 */
package com.lanladex.codexs_text_mod;

import static org.junit.jupiter.api.Assertions.*;

import com.lanladex.codexs_text_mod.Config.EntityToolAccess;
import com.lanladex.codexs_text_mod.client.ClientEvents;
import com.lanladex.codexs_text_mod.client.EntityManagerScreen;
import com.lanladex.codexs_text_mod.network.EntityActionPayload;
import com.lanladex.codexs_text_mod.registry.ModCreativeTabs;
import com.lanladex.codexs_text_mod.registry.ModItems;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Launcher;

class EntityManagerTest {
    private static final double X = -470, Y = 64, Z = -470;
    private LivingEntity pig, cow, zombie, corner;
    private ServerPlayer other;

    @BeforeEach
    void setUp() throws Exception {
        Host.start();
        Launcher.moveTo(X, Y, Z);
        pig = Launcher.summon(EntityType.PIG, X + 2, Y, Z);
        cow = Launcher.summon(EntityType.COW, X + 4, Y, Z);
        zombie = Launcher.summon(EntityType.ZOMBIE, X + 6, Y, Z);
        corner = Launcher.summon(EntityType.PIG, X + 12, Y, Z + 12); // in the box, 17 away
        other = new ServerPlayer(Launcher.server, Launcher.server.overworld);
        other.setPos(X, Y, Z + 8);
        Launcher.server.overworld.addFreshEntity(other);
        // Adding the player to the client level as well lets the list screen show it.
        Minecraft.getInstance().level.addFreshEntity(other);
    }

    @AfterEach
    void tearDown() {
        List.of(pig, cow, zombie, corner).forEach(LivingEntity::kill);
        Launcher.server.overworld.players().remove(other);
        Minecraft.getInstance().level.players().remove(other);
        Minecraft.getInstance().setScreen(null);
        Launcher.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        Config.ENTITY_TOOL_ACCESS.set(EntityToolAccess.CREATIVE_OR_OP);
        Config.SIMPLE_MODE.set(false);
        Launcher.setAccess(false, 4);
    }

    @Test
    void itemOpensListAndButtonsActWithinRadius() {
        Launcher.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ENTITY_MANAGER.get()));
        Launcher.useItem(InteractionHand.MAIN_HAND);
        // Rows start at y = 22 and are 12 pixels apart, so clicking the first four selects every
        // listed entity.
        for (int row = 0; row < 4; row++) {
            screen().mouseClicked(10, 22 + 12 * row, 0); // pig, cow, zombie, other
        }
        assertFalse(screen().mouseClicked(10, 70, 0)); // no fifth row: the corner pig
        press("Modify NBT", "NBT", "{Health:2f,Marker:7}");
        assertEquals(List.of(2f, 7), List.of(zombie.getHealth(), cow.saveWithoutId(new CompoundTag()).getInt("Marker")));
        press("Set Health", "Health", "15");
        // Pig health stays 10 because a pig's maximum health caps the 15, and the unlisted corner
        // pig is untouched.
        assertEquals(List.of(10f, 15f, 15f, 10f), List.of(pig.getHealth(), zombie.getHealth(), other.getHealth(), corner.getHealth()));
        press("Give Item", "Item id", "minecraft:diamond_sword");
        // With Slot cleared, the three apples go into the other player's inventory slot 1, beside
        // the sword in slot 0. The zombie holds the sword in its main hand.
        press("Give Item", "Slot", "", "Item id", "minecraft:apple", "Count", "3");
        assertTrue(zombie.getItemBySlot(EquipmentSlot.MAINHAND).is(Items.DIAMOND_SWORD) && other.getInventory().getItem(0).is(Items.DIAMOND_SWORD)
                && other.getInventory().getItem(1).getCount() == 3);
        // Set Glowing applies the current toggle, which is on at first. The Glowing: on button
        // flips it, so the second Set Glowing clears the tag.
        press("Set Glowing");
        assertTrue(pig.hasGlowingTag() && zombie.hasGlowingTag() && other.hasGlowingTag() && !corner.hasGlowingTag());
        press("Glowing: on");
        press("Set Glowing");
        assertFalse(pig.hasGlowingTag());
        press("Kill Type", "Entity type", "minecraft:pig");
        // Killing minecraft:player removes the other player but not the local user of the tool.
        press("Kill Type", "Entity type", "minecraft:player");
        assertEquals(List.of(true, false, true, false), List.of(pig.isRemoved(), cow.isRemoved(), other.isRemoved(), Launcher.player.isRemoved()));
        Launcher.moveTo(X - 6, Y, Z - 12); // zombie 17 away
        // Only selected entities within the radius die. After the move, the cow is about 15.6
        // blocks away and dies, the zombie is about 17 away and survives, and the corner pig was
        // never selected.
        press("Kill Selected");
        assertEquals(List.of(true, false, false), List.of(cow.isRemoved(), zombie.isRemoved(), corner.isRemoved()));
    }

    @Test
    void accessDecidesWhoOpensItAndServerRefusesRest() {
        String opened = "";
        // Three digits per access setting in enum order, one per kind of user. The expected 000
        // 110 010 111 reads as: DISABLED opens for no one, CREATIVE_OR_OP for the creative player
        // and the operator, OP_ONLY for the operator only, and ANYONE for all three.
        for (EntityToolAccess access : EntityToolAccess.values()) {
            Config.ENTITY_TOOL_ACCESS.set(access);
            for (int[] who : new int[][] {{1, 0}, {0, 2}, {0, 1}}) { // creative, level-2 operator, level-1 player
                Launcher.setAccess(who[0] == 1, who[1]);
                opened += pressKey() ? 1 : 0;
            }
        }
        assertEquals("000110010111", opened); // DISABLED, CREATIVE_OR_OP, OP_ONLY, ANYONE
        // Simple mode refuses the key even to a creative level-4 player and cuts the main creative
        // tab down to the portable media player alone, which is also the tab's icon.
        Config.SIMPLE_MODE.set(true);
        Launcher.setAccess(true, 4);
        assertFalse(pressKey());
        CreativeModeTab tab = ModCreativeTabs.MAIN_TAB.get();
        assertEquals(List.of(ModItems.PORTABLE_MEDIA_PLAYER.get(), ModItems.PORTABLE_MEDIA_PLAYER.get()),
                List.of(tab.getIconItem().getItem(), tab.getDisplayItems().get(0).getItem()));
        assertEquals(1, tab.getDisplayItems().size());
        Config.SIMPLE_MODE.set(false);
        assertTrue(pressKey());
        screen().mouseClicked(10, 22, 0);
        // The screen stays open while access turns DISABLED, so the server must refuse the
        // request: the pig survives and exactly one permission message is added.
        Config.ENTITY_TOOL_ACCESS.set(EntityToolAccess.DISABLED);
        int shown = Launcher.MESSAGES.size();
        press("Kill Selected");
        assertEquals(List.of(false, shown + 1, "You do not have permission to use the entity tools"), List.of(pig.isRemoved(), Launcher.MESSAGES.size(), Host.lastMessage()));
    }

    @Test
    void badSnbtAndBadItemIdsAreReportedAndChangeNothing() {
        assertTrue(pressKey());
        screen().mouseClicked(10, 22, 0);
        // Each row holds the button, the field label, the bad input and the expected start of the
        // reported message.
        for (String[] bad : new String[][] {{"Modify NBT", "NBT", "{Health:2f,", "NBT error: "},
                {"Give Item", "Item id", "Not An Id!", "Invalid item id: Not"}, {"Give Item", "Item id", "minecraft:nope", "Unknown item id: mine"}}) {
            press(bad[0], bad[1], bad[2]);
            assertTrue(Host.lastMessage().startsWith(bad[3]), Host.lastMessage());
        }
        assertTrue(pig.getHealth() == 10 && pig.getItemBySlot(EquipmentSlot.MAINHAND).isEmpty());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(); // a list length of -1 reads as no entities
        buf.writeEnum(EntityActionPayload.Action.KILL_SELECTED).writeVarInt(16).writeVarInt(-1).writeUtf("").writeUtf("").writeFloat(1)
                .writeUtf("").writeVarInt(1).writeUtf("").writeBoolean(false);
        assertEquals(List.of(), EntityActionPayload.STREAM_CODEC.decode(buf).entityIds());
    }

    /**
     * Closes any screen, clicks the key, ticks once and reports whether the entity manager screen
     * opened.
     */
    private static boolean pressKey() {
        Minecraft.getInstance().setScreen(null);
        KeyMapping.click(ClientEvents.OPEN_ENTITY_MANAGER.getKey());
        Launcher.tick();
        return Minecraft.getInstance().screen instanceof EntityManagerScreen;
    }

    private static EntityManagerScreen screen() {
        return (EntityManagerScreen) Minecraft.getInstance().screen;
    }

    // Fields are (label, value) pairs.
    private static void press(String button, String... fields) {
        for (int i = 0; i < fields.length; i += 2) {
            widget(fields[i], EditBox.class).setValue(fields[i + 1]);
        }
        // Field values are set before the press, and the tick lets the server apply the resulting
        // request.
        widget(button, Button.class).onPress();
        Launcher.tick();
    }

    /**
     * Takes the first child whose label text matches exactly; orElseThrow fails the test if the
     * widget is missing.
     */
    private static <T> T widget(String label, Class<T> type) {
        return type.cast(screen().children().stream().filter(w -> ((AbstractWidget) w).getMessage().getString().equals(label)).findFirst().orElseThrow());
    }
}
