/*
 * Tests of the jukebox playlist: sneak-use opens its menu, buttons play, step, stop and cycle
 * modes, and song ends advance by mode. They also check that state survives save and load and that
 * Import fills free slots from the local music folder. cleanUp runs before and after each test,
 * restarting the host and clearing the jukebox, the 36 main inventory slots and the test files.
 * placeJukebox then keeps a fresh jukebox both as a block entity and as its playlist accessor.
 */
package com.lanladex.codexs_text_mod;

import static net.minecraft.world.inventory.ClickType.*;
import static org.junit.jupiter.api.Assertions.*;
import static standin.Launcher.*;

import com.lanladex.codexs_text_mod.client.JukeboxPlaylistScreen;
import com.lanladex.codexs_text_mod.jukebox.*;

import java.nio.file.*;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.*;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;

import org.junit.jupiter.api.*;

class JukeboxPlaylistTest {
    static final BlockPos POS = new BlockPos(120, 64, 20);
    static final Path MUSIC = LocalMusicImporter.musicFolder();
    /**
     * Three audio files with mixed-case extensions, plus one text file that Import skips.
     */
    static final String[] FILES = {"t3-a.wav", "t3-b.OGG", "t3-c.flac", "t3-d.txt"};
    JukeboxBlockEntity jukebox;
    JukeboxPlaylistAccess access;

    @BeforeEach
    void placeJukebox() throws Exception {
        cleanUp();
        moveTo(120.5, 64, 22.5);
        jukebox = (JukeboxBlockEntity) setBlock(POS, Blocks.JUKEBOX).getBlockEntity(POS);
        access = (JukeboxPlaylistAccess) jukebox;
    }

    @AfterEach
    void cleanUp() throws Exception {
        Host.start();
        setBlock(POS, Blocks.AIR);
        for (int i = 0; i < 36; i++) {
            player.getInventory().setItem(i, ItemStack.EMPTY);
        }
        for (String file : FILES) {
            Files.deleteIfExists(MUSIC.resolve(file));
        }
    }

    @Test
    void sneakUseOpensPlaylistAndShiftClickMovesDiscsOnly() {
        // This disc goes into the jukebox with a plain use before sneaking opens the menu.
        player.getInventory().setItem(0, Host.disc(Items.MUSIC_DISC_CAT, "In"));
        useItemOn(POS);
        player.getInventory().setItem(9, Host.disc(Items.MUSIC_DISC_11, "A"));
        player.getInventory().setItem(10, new ItemStack(Items.DIAMOND));
        open();
        assertInstanceOf(JukeboxPlaylistScreen.class, Minecraft.getInstance().screen);
        assertEquals("In", name(jukebox.getTheItem()));
        // Menu slots 32 and 33 are inventory slots 9 and 10. Quick-moving the disc puts it in
        // playlist slot 0, while the diamond dropped on playlist slot 1 is refused.
        clickSlot(32, QUICK_MOVE);
        clickSlot(33, PICKUP);
        clickSlot(1, PICKUP);
        assertEquals("A", name(stack(0)));
        assertTrue(stack(1).isEmpty());
        clickSlot(0, QUICK_MOVE);
        assertEquals("A", name(player.getInventory().getItem(8)));
    }

    @Test
    void buttonsPlayStepStopAndCycleModes() {
        open();
        int shown = MESSAGES.size();
        press("Previous");
        assertEquals(shown, MESSAGES.size());
        put(1, Items.MUSIC_DISC_MELLOHI, "B");
        put(3, Items.MUSIC_DISC_CAT, "C");
        // The slots hold A, B, an empty slot and C. Start plays A, two presses of Next reach C
        // past the empty slot, and Previous returns to B.
        assertEquals("Now playing: A", press("Start"));
        assertEquals("A", name(jukebox.getTheItem()));
        press("Next");
        assertEquals("Now playing: C", press("Next"));
        assertEquals("Now playing: B", press("Previous"));
        press("Stop");
        assertFalse(jukebox.getSongPlayer().isPlaying());
        assertEquals("Playlist mode: Single Loop", press("Mode"));
        assertEquals("Playlist mode: Loop All", press("Mode"));
        press("Next");
        assertEquals("Now playing: A", press("Next"));
        // The fourth mode reorders the three discs into slots 0 to 2 and starts the new first one,
        // so it reports Now playing rather than a mode name.
        String shuffled = press("Mode");
        assertEquals("Now playing: " + name(stack(0)), shuffled);
        assertEquals(Set.of("A", "B", "C"), Set.of(name(stack(0)), name(stack(1)), name(stack(2))));
        assertEquals("Playlist mode: Order", press("Mode"));
    }

    @Test
    void nextOnANewJukeboxPlaysTheFirstDisc() {
        put(1, Items.MUSIC_DISC_CAT, "B");
        open();
        assertEquals("Now playing: A", press("Next"));
    }

    @Test
    void songEndGoesOnByMode() {
        put(1, Items.MUSIC_DISC_11, "B");
        open();
        press("Start");
        // 1430 ticks outlast the 71 s (1420 ticks) of disc A, so B starts. After B ends, Order
        // mode stops the playlist.
        tick(1430);
        assertEquals("Now playing: B", Host.lastMessage());
        tick(1430);
        assertFalse(access.codexsTextMod$isPlaylistPlaying());
        press("Mode");
        press("Start");
        // Single Loop replays B, which is still the current disc, adding exactly one message. Loop
        // All then wraps from B to A.
        int shown = MESSAGES.size();
        tick(1430);
        assertEquals(shown + 1, MESSAGES.size());
        assertEquals("Now playing: B", Host.lastMessage());
        press("Mode");
        tick(1430);
        assertEquals("Now playing: A", Host.lastMessage());
    }

    @Test
    void playlistStateIsSavedAndRestoredOnLoad() throws Exception {
        put(2, Items.MUSIC_DISC_MELLOHI, "B");
        access.codexsTextMod$setPlaylistMode(JukeboxPlaylistMode.LOOP_ALL);
        access.codexsTextMod$setEqualizerGain(1, 45);
        access.codexsTextMod$setCurrentIndex(2);
        // Starts playback with no player, and the 100 ticks put the jukebox mid-song before
        // saving.
        JukeboxPlaylistController.start(server.overworld, jukebox, access, null);
        tick(100);
        CompoundTag saved = jukebox.saveWithoutMetadata(null);
        placeJukebox();
        // Loading into a freshly placed jukebox must bring back the slots, the disc in the
        // jukebox, index 2, the playing flag, the mode and band 1's gain of 45.
        jukebox.loadWithComponents(saved, null);
        tick();
        assertEquals("A", name(stack(0)));
        assertEquals("B", name(jukebox.getTheItem()));
        assertEquals(2, access.codexsTextMod$getCurrentIndex());
        assertTrue(access.codexsTextMod$isPlaylistPlaying());
        assertEquals(JukeboxPlaylistMode.LOOP_ALL, access.codexsTextMod$getPlaylistMode());
        assertEquals(45, access.codexsTextMod$getEqualizerGains()[1]);
    }

    @Test
    void importFillsEmptySlotsWithNewFilesAndTellsWhy() throws Exception {
        open();
        // A plain empty file where the folder should be makes reading fail. The finally block
        // restores an empty folder for the next steps.
        Files.delete(MUSIC);
        Files.writeString(MUSIC, "");
        try {
            assertEquals("Could not read the local music folder " + MUSIC, press("Import"));
        } finally {
            Files.delete(MUSIC);
            Files.createDirectories(MUSIC);
        }
        assertEquals("No supported audio files in " + MUSIC, press("Import"));
        for (String file : FILES) {
            Files.writeString(MUSIC.resolve(file), file);
        }
        for (int i = 1; i < 30; i++) {
            put(i, Items.MUSIC_DISC_CAT, "Cat");
        }
        // Slots 0 to 29 are full, so two of the three audio files are imported and t3-b lands in
        // slot 31. Freeing slots 4 and 5 later lets t3-c in at slot 4.
        assertEquals("Imported 2 local music file(s) from " + MUSIC, press("Import"));
        assertEquals(MUSIC + "/t3-b.OGG", name(stack(31)));
        clickSlot(4, QUICK_MOVE);
        clickSlot(5, QUICK_MOVE);
        assertEquals("Imported 1 local music file(s) from " + MUSIC, press("Import"));
        assertEquals(MUSIC + "/t3-c.flac", name(stack(4)));
        // All three audio files are already in the playlist, so nothing new is imported.
        assertEquals("No new local music files in " + MUSIC, press("Import"));
    }

    void open() {
        setSneaking(true);
        useItemOn(POS);
    }

    /**
     * The tick lets the server act on the press before the last chat message is read.
     */
    static String press(String label) {
        Minecraft.getInstance().screen.children().stream().map(Button.class::cast)
                .filter(b -> b.getMessage().getString().equals(label)).findFirst().orElseThrow().onPress();
        tick();
        return Host.lastMessage();
    }

    // Disc A (71 s) in slot 0, the given disc in the slot.
    void put(int slot, Item item, String name) {
        access.codexsTextMod$getPlaylist().setStackInSlot(0, Host.disc(Items.MUSIC_DISC_11, "A"));
        access.codexsTextMod$getPlaylist().setStackInSlot(slot, Host.disc(item, name));
    }

    ItemStack stack(int slot) {
        return access.codexsTextMod$getPlaylist().getStackInSlot(slot);
    }

    static String name(ItemStack stack) {
        return stack.getHoverName().getString();
    }
}
