/*
 * Tests of the jukebox equalizer. Presets must change the heard sound in every audio render mode,
 * a band set on the screen must be kept by the server but not from out of reach, and the portable
 * player must keep its gains. Clicking every band near the top must give one announcement. setUp
 * places a jukebox at POS with the player about two blocks away, and tearDown restores the native
 * render mode, closes the screen and empties the hand.
 */
package com.lanladex.codexs_text_mod;

import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static org.junit.jupiter.api.Assertions.*;

import com.lanladex.codexs_text_mod.Config.AudioRenderMode;
import com.lanladex.codexs_text_mod.client.JukeboxPlaylistScreen;
import com.lanladex.codexs_text_mod.jukebox.JukeboxPlaylistAccess;
import com.lanladex.codexs_text_mod.registry.ModItems;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Path;
import java.util.*;

import javax.sound.sampled.*;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.*;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

import standin.Launcher;

class EqualizerTest {
    private static final BlockPos POS = new BlockPos(320, 64, 320);
    // Band b at x = 250 + 13 * b; +12 dB at y = TOP + 2, -12 dB at TOP + 25.
    private static final int TOP = 173;

    @BeforeEach
    void setUp() throws Exception {
        Host.start();
        Launcher.setBlock(POS, Blocks.JUKEBOX);
        Launcher.moveTo(320.5, 64, 318.5);
    }

    @AfterEach
    void tearDown() {
        Config.LOCAL_JUKEBOX_AUDIO_RENDER_MODE.set(AudioRenderMode.NATIVE_SOUND_SYSTEM);
        Minecraft.getInstance().setScreen(null);
        Launcher.player.setItemInHand(MAIN_HAND, ItemStack.EMPTY);
    }

    @ParameterizedTest
    @EnumSource(AudioRenderMode.class)
    void presetsReachThePlayingSound(AudioRenderMode mode) throws Exception {
        Config.LOCAL_JUKEBOX_AUDIO_RENDER_MODE.set(mode);
        // 6 s of tone: the Java thread reads 20 ticks ahead.
        AudioInputStream music = AudioSystem.getAudioInputStream(Host.AUDIO.resolve("music.wav").toFile());
        byte[] half = music.readNBytes(22050), tone = new byte[12 * 22050];
        // Tiles the first 22050 bytes of music.wav twelve times, so the song is one steady tone
        // through all three measurements.
        for (int i = 0; i < tone.length; i++) {
            tone[i] = half[i % 22050];
        }
        File song = FMLPaths.GAMEDIR.get().resolve("long.wav").toFile();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(tone), music.getFormat(), tone.length / 2), AudioFileFormat.Type.WAVE, song);
        JukeboxPlaylistScreen screen = open();
        // The seventh child is the preset button. Its first click applies FLAT, then BASS_BOOST,
        // then TREBLE_BOOST, following the enum order.
        Button preset = (Button) screen.children().get(6);
        Map<File, Long> before = wavs(), now;
        Launcher.player.setItemInHand(MAIN_HAND, Host.disc(Items.MUSIC_DISC_CAT, song.getPath()));
        Launcher.useItemOn(POS);
        // The WAV made or rewritten (names restart per run); a Java line opens late.
        for (int i = 0; i < 999 && wavs().equals(before); i++) {
            Thread.sleep(5);
        }
        (now = wavs()).entrySet().removeAll(before.entrySet());
        Path wav = now.keySet().iterator().next().toPath();
        double[] ratios = new double[3];
        for (int i = 0; i < 3; i++) {
            screen.mouseClicked(preset.getX() + 36, preset.getY() + 6, 0);
            Launcher.tick(40);
            // Each reading takes positions 40i + 25 to 40i + 40 in lowOverHigh's units, the later
            // part of the 40 ticks after that click.
            ratios[i] = lowOverHigh(Host.samples(wav), 40 * i + 25, 40 * i + 40);
        }
        Launcher.useItemOn(POS);
        // Bass boost must more than double the flat ratio, and treble boost must push it below the
        // flat ratio divided by 1.3.
        assertTrue(ratios[1] > 2 * ratios[0] && ratios[2] < ratios[0] / 1.3, mode + Arrays.toString(ratios));
    }

    @Test
    void draggedBandIsKeptButNotFromAfar() {
        JukeboxPlaylistScreen screen = open();
        // x = 276 is band 2 (250 + 13 × 2). y = TOP + 20 is 18 of the 23 pixels down and is stored
        // as -70, which is -7.0 dB.
        screen.mouseClicked(276, TOP + 20, 0);
        Launcher.tick();
        assertEquals(-70, gains()[2]);
        // Dragging far above the slider clamps band 2 at the +12.0 dB maximum, stored as 120.
        screen.mouseDragged(290, TOP - 40, 0, 14, -60);
        screen.mouseReleased(290, TOP - 40, 0);
        Launcher.tick();
        assertEquals(120, gains()[2]);
        Minecraft.getInstance().setScreen(null);
        screen = open();
        assertEquals(120, screen.getMenu().equalizerGain(2));
        // The tick that handles this click toward -12 dB comes after the player has moved about 9
        // blocks away, and the stored 120 must stay.
        screen.mouseClicked(276, TOP + 25, 0);
        Launcher.moveTo(320.5, 64, 311);
        Launcher.tick();
        assertEquals(120, gains()[2]);
    }

    @Test
    void portablePlayerKeepsItsGains() {
        Launcher.player.setItemInHand(MAIN_HAND, new ItemStack(ModItems.PORTABLE_MEDIA_PLAYER.get()));
        Launcher.useItem(MAIN_HAND);
        // x = 263 is band 1 at its +12 dB row, and reopening the player afterwards must show 120.
        Minecraft.getInstance().screen.mouseClicked(263, TOP + 2, 0);
        Launcher.tick();
        Launcher.useItem(MAIN_HAND);
        assertEquals(120, ((JukeboxPlaylistScreen) Minecraft.getInstance().screen).getMenu().equalizerGain(1));
    }

    @Test
    void dspImmortalIsAnnouncedOnce() {
        JukeboxPlaylistScreen screen = open();
        for (int band = 0; band < 8; band++) {
            screen.mouseClicked(250 + 13 * band, TOP + 5, 0);
        }
        Launcher.tick();
        assertEquals(1, Collections.frequency(Launcher.MESSAGES, "Dev has completed the challenge [DSP Immortal]"));
    }

    private static JukeboxPlaylistScreen open() {
        Launcher.setSneaking(true);
        Launcher.useItemOn(POS);
        Launcher.setSneaking(false);
        return (JukeboxPlaylistScreen) Minecraft.getInstance().screen;
    }

    private static int[] gains() {
        return ((JukeboxPlaylistAccess) Launcher.server.overworld.getBlockEntity(POS)).codexsTextMod$getEqualizerGains();
    }

    /**
     * Maps every file in sound-out to its modification time; a missing folder gives an empty map.
     */
    private static Map<File, Long> wavs() {
        Map<File, Long> files = new HashMap<>();
        for (File f : Objects.requireNonNullElse(FMLPaths.GAMEDIR.get().resolve("sound-out").toFile().listFiles(), new File[0])) {
            files.put(f, f.lastModified());
        }
        return files;
    }

    // Energy over first-difference energy (left channel): grows as lows beat highs.
    private static double lowOverHigh(short[] s, int from, int to) {
        double all = 0, diff = 0;
        // Steps by 2 to stay on the left channel of interleaved stereo. from must be at least 1 so
        // that s[i - 2] stays in range.
        for (int i = from * 2204; i < to * 2204; i += 2) {
            double x = s[i], d = x - s[i - 2];
            all += x * x;
            diff += d * d;
        }
        return all / diff;
    }
}
