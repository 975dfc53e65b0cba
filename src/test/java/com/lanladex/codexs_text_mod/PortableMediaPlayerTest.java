/*
 * Drives the portable media player item through its menu and its link to a jukebox, judging sound
 * by the line- recordings it leaves. setUp stops all local audio, puts the item in the selected
 * hotbar slot 0 and places the player 7.5 blocks north of JUKEBOX. tearDown closes the screen,
 * stops sneaking and empties every slot, so a test may leave any of these changed. One test checks
 * that the playlist and equalizer travel with the item stack and that output follows the records
 * volume. The others use link, which builds a wall and sneak-uses the item on the jukebox, to
 * compare computed acoustic states with and without the item in hand.
 */
package com.lanladex.codexs_text_mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanladex.codexs_text_mod.client.LocalJukeboxAudio;
import com.lanladex.codexs_text_mod.client.sound.LocalJukeboxAcoustics;
import com.lanladex.codexs_text_mod.client.sound.LocalJukeboxAcoustics.AcousticState;
import com.lanladex.codexs_text_mod.jukebox.JukeboxPlaylistMenu;
import com.lanladex.codexs_text_mod.registry.ModItems;

import java.nio.file.Path;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Launcher;

class PortableMediaPlayerTest {
    private static final BlockPos JUKEBOX = new BlockPos(520, 64, -20);
    private static final String WAV = Host.AUDIO.resolve("music.wav").toString();
    private Inventory inventory;

    @BeforeEach
    void setUp() throws Exception {
        Host.start();
        LocalJukeboxAudio.stopAll();
        inventory = Launcher.player.getInventory();
        inventory.selected = 0;
        inventory.setItem(0, new ItemStack(ModItems.PORTABLE_MEDIA_PLAYER.get()));
        Launcher.moveTo(520.5, 64, -27.5);
    }

    @AfterEach
    void tearDown() {
        Minecraft.getInstance().setScreen(null);
        Launcher.setSneaking(false);
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            inventory.setItem(slot, ItemStack.EMPTY);
        }
        Launcher.tick();
    }

    @Test
    void playerKeepsItsPlaylistInTheItemAndPlaysItForTheHolder() throws Exception {
        // Both discs start in main inventory slots 9 and 10, outside the hotbar.
        inventory.setItem(9, Host.disc(Items.MUSIC_DISC_13, WAV));
        inventory.setItem(10, Host.disc(Items.MUSIC_DISC_CAT, Host.AUDIO.resolve("music.mp3").toString()));
        Launcher.useItem(InteractionHand.MAIN_HAND);
        // Start with an empty playlist must add no message.
        int shown = Launcher.MESSAGES.size();
        press("Start");
        assertEquals(shown, Launcher.MESSAGES.size());
        // Quick-moving menu slot 32 is expected to put the first disc into the playlist.
        Launcher.clickSlot(32, ClickType.QUICK_MOVE);
        double flat = Host.rms(play(), 0, 0.4);
        assertEquals("Now playing: " + WAV, Host.lastMessage());
        press("Stop");
        // After Stop the recording's sample count must stay the same over five more ticks.
        Path stopped = Host.newestWav("line-");
        int length = Host.samples(stopped).length;
        Launcher.tick(5);
        assertEquals(length, Host.samples(stopped).length);
        Minecraft.getInstance().options.setSoundSourceVolume(SoundSource.RECORDS, 0.5F);
        // Halving the records volume must halve the RMS, within 10% of the flat level.
        assertEquals(0.5 * flat, Host.rms(play(), 0, 0.4), 0.1 * flat);
        press("Stop");
        Minecraft.getInstance().options.setSoundSourceVolume(SoundSource.RECORDS, 1.0F);

        // The second preset click applies Bass Boost.
        press("Preset");
        press("Flat");
        press("Mode");
        assertEquals("Playlist mode: Single Loop", Host.lastMessage());
        Launcher.clickSlot(33, ClickType.QUICK_MOVE);
        Launcher.clickSlot(59, ClickType.PICKUP);
        Launcher.clickSlot(60, ClickType.PICKUP);
        Launcher.tick();
        // After the three clicks the item is expected in hotbar slot 1; reopening it there must
        // still show the cat disc in playlist slot 1 and a gain of 60 in band 0.
        inventory.selected = 1;
        Launcher.useItem(InteractionHand.MAIN_HAND);
        JukeboxPlaylistMenu menu = (JukeboxPlaylistMenu) Launcher.player.containerMenu;
        assertEquals(Items.MUSIC_DISC_CAT, menu.slots.get(1).getItem().getItem());
        assertEquals(60, menu.equalizerGain(0));
        // Bass Boost must lift the RMS above 1.3 times the flat run.
        assertTrue(Host.rms(play(), 0, 0.4) > 1.3 * flat);
        press("Stop");
    }

    @Test
    void linkedPlayerHearsItsJukeboxThroughAWall() {
        AcousticState linked = link();
        assertEquals("Bluetooth linked to the jukebox at 520, 64, -20", Host.lastMessage());
        assertEquals(0, linked.blockingBlocks());
        // While the linked item is held, the wall blocks nothing and volume falls off linearly
        // over 80 blocks, so at 40 blocks it is 0.5.
        assertEquals(1 - linked.distance() / 80, linked.volume(), 1e-5);
        // Selecting the empty slot 1 means the item is no longer held, so the same wall now blocks
        // and volume drops by more than 0.2.
        inventory.selected = 1;
        AcousticState walled = LocalJukeboxAcoustics.compute(JUKEBOX);
        assertTrue(walled.blockingBlocks() > 0 && walled.volume() < linked.volume() - 0.2);
        inventory.selected = 0;
        Launcher.moveTo(520.5, 64, -80.5); // beyond the hearing range of 40, within the link's 80
        AcousticState far = LocalJukeboxAcoustics.compute(JUKEBOX);
        assertEquals(1 - far.distance() / 80, far.volume(), 1e-5);
    }

    @Test
    void linkCountsInEitherHandForItsOwnJukeboxOnly() {
        AcousticState linked = link();
        inventory.selected = 1;
        Launcher.player.setItemInHand(InteractionHand.OFF_HAND, inventory.getItem(0));
        // The item in the off hand must give a state equal to the linked one in the main hand.
        assertEquals(linked, LocalJukeboxAcoustics.compute(JUKEBOX));
        // A second jukebox one block east is not the linked one, so the wall still blocks it.
        Launcher.setBlock(JUKEBOX.offset(1, 0, 0), Blocks.JUKEBOX);
        assertTrue(LocalJukeboxAcoustics.compute(JUKEBOX.offset(1, 0, 0)).blockingBlocks() > 0);
    }

    // Sneak-uses the player on a jukebox behind a stone wall.
    private static AcousticState link() {
        Launcher.setBlock(JUKEBOX, Blocks.JUKEBOX);
        for (int x = 517; x <= 523; x++) {
            for (int y = 63; y <= 67; y++) {
                // The wall at z -23, across x 517..523 and y 63..67, lies between the player at z
                // -27.5 and the jukebox at z -20.
                Launcher.setBlock(new BlockPos(x, y, -23), Blocks.STONE);
            }
        }
        // Sneaking stays on until tearDown.
        Launcher.setSneaking(true);
        Launcher.useItemOn(JUKEBOX);
        return LocalJukeboxAcoustics.compute(JUKEBOX);
    }

    private static void press(String text) {
        for (var child : Minecraft.getInstance().screen.children()) {
            // Only the first button with the exact label is pressed, then one tick lets it take
            // effect; no match fails the test.
            if (child instanceof Button button && button.getMessage().getString().equals(text)) {
                button.onPress();
                Launcher.tick();
                return;
            }
        }
        throw new AssertionError("No button " + text);
    }

    private static Path newestLine() {
        try {
            return Host.newestWav("line-");
        } catch (Exception none) {
            // null, unlike a path, compares through Objects.equals in play.
            return null;
        }
    }

    // The line opens on its own thread: wait for its file, then play 12 ticks.
    private static short[] play() throws Exception {
        Path before = newestLine();
        press("Start");
        Path wav = before;
        // Waits at most 100 rounds of 20 ms for a newer line- recording; if none appears, the
        // earlier newest one is sampled.
        for (int i = 0; i < 100 && Objects.equals(wav, before); i++) {
            Thread.sleep(20);
            wav = newestLine();
        }
        Launcher.tick(12);
        return Host.samples(wav);
    }
}
