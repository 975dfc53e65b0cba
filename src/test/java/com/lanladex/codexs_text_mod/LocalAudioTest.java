/*
 * Exercises local-file jukebox playback through the WAV recordings each playback leaves behind. A
 * test is judged by whether a new recording appears, whether its file keeps growing across ticks,
 * and by comparing its samples with the source or with other runs. Every test starts from setUp's
 * jukebox at J with the listener 2.5 blocks north of it. restoreDefaults puts back the four config
 * values, restarts the host and clears the test area, so no setting or block leaks into the next
 * test. The helpers chain: start holds a disc and uses it, playing waits for the recording that
 * produces, and playOut wraps both with a 25-tick play and a stop.
 */
package com.lanladex.codexs_text_mod;

import static com.lanladex.codexs_text_mod.Host.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.Launcher.*;

import com.lanladex.codexs_text_mod.Config.AudioRenderMode;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LocalAudioTest {
    /**
     * J2 is three blocks south of J, so both fit inside the stone room built by the reverb test.
     */
    private static final BlockPos J = new BlockPos(-170, 65, 45), J2 = J.offset(0, 0, 3);
    private static final String WAV = "music.wav";

    @BeforeEach
    void setUp() throws Exception {
        Host.start();
        setBlock(J, Blocks.JUKEBOX);
        // The listener stands on J's block-centre x, 2.5 blocks north of it, so the jukebox lies
        // due south with no sideways offset; playOut keeps this x and changes only z.
        moveTo(-169.5, 65, 42.5);
    }

    @AfterEach
    void restoreDefaults() throws Exception {
        // Config values persist across tests, so each one a test changes is set back here before
        // the host restarts.
        Config.LOCAL_JUKEBOX_AUDIO_RENDER_MODE.set(AudioRenderMode.NATIVE_SOUND_SYSTEM);
        Config.LOCAL_JUKEBOX_STEREO_PAN.set(true);
        Config.LOCAL_JUKEBOX_MAX_ACOUSTIC_SOURCES.set(4);
        Config.LOCAL_JUKEBOX_OCCLUSION_FACTOR_PER_BLOCK.set(0.85);
        Host.start();
        // The box spans x -185..-155, y 64..70 and z 0..60, which holds the floor, wall, room and
        // both jukebox positions that any test places.
        box(-185, 64, 0, -155, 70, 60, Blocks.AIR);
    }

    @Test
    void namedDiscPlaysByHandOrPlaylistUntilTakenOutReplacedOrStopped() throws Exception {
        Path byHand = start(J, WAV);
        // A disc naming a local file must not start the jukebox's own song player; only the
        // recording should play.
        assertFalse(((JukeboxBlockEntity) server.overworld.getBlockEntity(J)).getSongPlayer().isPlaying());
        // A second use on the playing jukebox takes the disc out, after which the recording must
        // stop growing.
        useItemOn(J);
        assertFalse(grows(byHand));

        // AUDIO.resolve returns an absolute argument unchanged, so the disc names /none.wav and
        // the message repeats it.
        hold(0, "/none.wav");
        useItemOn(J);
        assertEquals("Local audio file not found: /none.wav", lastMessage());

        hold(1, WAV);
        hold(2, "music.mp3");
        // Sneak-use is expected to open the playlist menu rather than insert the disc; the
        // quick-moves of menu slots 60 and 61 then load two discs, so Start and Next have two
        // tracks.
        setSneaking(true);
        useItemOn(J);
        setSneaking(false);
        clickSlot(60, ClickType.QUICK_MOVE);
        clickSlot(61, ClickType.QUICK_MOVE);
        Path first = playing(() -> press("Start"));
        Path second = playing(() -> press("Next"));
        // Next must open a fresh recording and silence the first one; Stop then silences the
        // second.
        assertNotEquals(first, second);
        assertFalse(grows(first));
        press("Stop");
        assertFalse(grows(second));
    }

    @Test
    void bothModesPlayEachFormatLikeTheSourceUntilLeavingTheWorld() throws Exception {
        var source = samples(AUDIO.resolve(WAV));
        for (var mode : AudioRenderMode.values()) {
            Config.LOCAL_JUKEBOX_AUDIO_RENDER_MODE.set(mode);
            for (String file : new String[] {WAV, "music.mp3", "music.ogg", "music.flac"}) {
                short[] out = playOut(file, 42.5);
                // A correlation above 0.95 means the output follows the WAV source at some delay
                // under 3300 samples; the mode and file name label a failure.
                assertTrue(match(out, source) > 0.95, mode + file);
                assertTrue(rms(out, 0.6, 1) < rms(out, 0, 0.4) / 100);
            }
            Path wav = start(J, WAV);
            var level = Minecraft.getInstance().level;
            // Clearing the client level for one tick acts as leaving the world, and the recording
            // must already have stopped; the level is put back at once so later ticks still have
            // one.
            Minecraft.getInstance().level = null;
            tick();
            Minecraft.getInstance().level = level;
            assertFalse(grows(wav));
            // This use takes the disc out, as at the end of playOut, so the next mode starts from
            // the same jukebox state.
            useItemOn(J);
        }
    }

    @Test
    void nativeModeReportsAFileThatIsNotAudio() throws Exception {
        // The file is named .wav but holds text, so decoding must fail; the expected message gives
        // only the file name, not the path.
        Path text = Files.writeString(FMLPaths.GAMEDIR.get().resolve("x.wav"), "not audio");
        player.getInventory().setItem(0, disc(Items.MUSIC_DISC_13, text.toString()));
        useItemOn(J);
        // The failure is expected to show up after the next tick rather than during the use.
        tick();
        assertEquals("Cannot play local audio: x.wav", lastMessage());
    }

    @Test
    void fartherOrWalledListenersHearItQuieterAndDuller() throws Exception {
        box(-185, 64, 0, -155, 64, 60, Blocks.STONE);
        // near is 2.5 blocks from J and far 24.5 blocks; at z 5.5, 39.5 blocks away, the output
        // must be fully silent.
        short[] near = playOut(WAV, 42.5), far = playOut(WAV, 20.5);
        assertEquals(0, rms(playOut(WAV, 5.5), 0, 1));
        // A 5-wide, 3-high stone wall at z 44 stands between J at z 45 and the listener at z 42.5.
        box(-172, 65, 44, -168, 67, 44, Blocks.STONE);
        short[] walled = playOut(WAV, 42.5);
        for (short[] farther : new short[][] {far, walled}) {
            assertTrue(rms(farther, 0, 0.5) < 0.8 * rms(near, 0, 0.5));
            assertTrue(brightness(farther) < brightness(near));
        }
        // With an occlusion factor of 0 one blocking wall silences the source entirely; removing
        // the wall must bring the RMS back above 1000.
        Config.LOCAL_JUKEBOX_OCCLUSION_FACTOR_PER_BLOCK.set(0.0);
        assertEquals(0, rms(playOut(WAV, 42.5), 0, 1));
        box(-172, 65, 44, -168, 67, 44, Blocks.AIR);
        assertTrue(rms(playOut(WAV, 42.5), 0, 1) > 1000);
    }

    @Test
    void closedStoneRoomAddsATailForSourcesWithinTheBudget() throws Exception {
        // The tail from 55% of the recording onward, with no room, is the baseline the reverb tail
        // is compared with.
        double open = rms(playOut(WAV, 42.5), 0.55, 1);
        box(-173, 64, 40, -167, 70, 50, Blocks.STONE);
        // The shell spans x -173..-167, y 64..70, z 40..50 and is hollowed one block in, leaving
        // the listener (z 42.5) and both jukeboxes (z 45 and 48) inside closed stone.
        box(-172, 65, 41, -168, 69, 49, Blocks.AIR);
        // Hollowing replaced J with air, so the jukebox is placed again.
        setBlock(J, Blocks.JUKEBOX);
        setBlock(J2, Blocks.JUKEBOX);
        // With a budget of one acoustic source, J, started first, is expected to take the only
        // slot.
        Config.LOCAL_JUKEBOX_MAX_ACOUSTIC_SOURCES.set(1);
        Path budgeted = start(J, WAV), unbudgeted = start(J2, WAV);
        tick(25);
        assertTrue(rms(samples(budgeted), 0.55, 1) > 20 * open);
        assertEquals(0, rms(samples(unbudgeted), 0.55, 1), 1);
    }

    @Test
    void panFollowsWhereTheListenerFacesUnlessDisabled() throws Exception {
        // Yaw 90 faces west, so the jukebox, due south, is on the listener's left.
        look(90, 0);
        short[] left = playOut(WAV, 42.5);
        Config.LOCAL_JUKEBOX_STEREO_PAN.set(false);
        short[] centred = playOut(WAV, 42.5);
        // Samples are interleaved left then right: with pan on, every right sample must be exactly
        // zero, and with pan off both channels must match sample for sample.
        for (int i = 0; i < left.length; i += 2) {
            assertTrue(left[i + 1] == 0 && centred[i] == centred[i + 1]);
        }
        // A loud left channel rules out passing the zero check with silence.
        assertTrue(rms(left, 0, 0.5) > 1000);
    }

    private static void hold(int slot, String file) {
        player.getInventory().setItem(slot, disc(Items.MUSIC_DISC_13, AUDIO.resolve(file).toString()));
    }

    private static Path start(BlockPos pos, String file) throws Exception {
        hold(0, file);
        return playing(() -> useItemOn(pos));
    }

    private static Path newest() {
        try {
            // Recording names begin with native- or line- according to the render mode, so the
            // newest one of the mode in force is taken.
            return newestWav(Config.localJukeboxAudioRenderMode() == AudioRenderMode.NATIVE_SOUND_SYSTEM ? "native-" : "line-");
        } catch (Exception none) {
            // While no recording can be found, this placeholder lets playing keep polling instead
            // of failing.
            return Path.of("");
        }
    }

    // The Java thread opens its line late.
    private static Path playing(Runnable action) throws Exception {
        Path before = newest(), wav = before;
        Thread.sleep(5);
        action.run();
        // Polls until a recording other than the earlier newest exists and is longer than 44
        // bytes, the size of a bare WAV header, so it holds samples; each round ticks and sleeps 5
        // ms, and the 400th round fails the test.
        for (int i = 0; wav.equals(before) || wav.toFile().length() == 44; i++, tick(), Thread.sleep(5)) {
            assertTrue(i < 400);
            // Once a new recording is found it is kept, so a later one cannot replace it.
            wav = wav.equals(before) ? newest() : wav;
        }
        return wav;
    }

    private static boolean grows(Path wav) {
        long before = wav.toFile().length();
        // Two ticks are given for the file to grow; no growth means playback has stopped.
        tick(2);
        return wav.toFile().length() > before;
    }

    private static short[] playOut(String file, double z) throws Exception {
        moveTo(-169.5, 65, z);
        Path wav = start(J, file);
        tick(25);
        useItemOn(J);
        return samples(wav);
    }

    private static void press(String label) {
        // Every child of the open screen is cast to Button, so any other widget type throws; every
        // button with the label is pressed, with no tick afterwards.
        Minecraft.getInstance().screen.children().stream().map(Button.class::cast)
                .filter(b -> b.getMessage().getString().equals(label)).forEach(Button::onPress);
    }

    /**
     * Both corners are inclusive on every axis, so box(0, 0, 0, 1, 1, 1, b) sets 8 blocks.
     */
    private static void box(int x0, int y0, int z0, int x1, int y1, int z1, Block block) {
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    setBlock(new BlockPos(x, y, z), block);
                }
            }
        }
    }

    private static double match(short[] out, short[] source) {
        double best = 0;
        // Normalised cross-correlation of the first 10000 source values with the output's left
        // channel (even indices), tried at each delay from 0 to 3299 and keeping the best; out
        // needs at least 2 * 13299 values, and the +1 under the root stops silence dividing by
        // zero.
        for (int lag = 0; lag < 3300; lag++) {
            double xy = 0, xx = 0, yy = 0;
            for (int i = 0; i < 10000; i++) {
                int y = out[2 * (i + lag)];
                xy += source[i] * y;
                xx += source[i] * source[i];
                yy += y * y;
            }
            best = Math.max(best, xy / Math.sqrt(xx * yy + 1));
        }
        return best;
    }

    private static double brightness(short[] s) {
        double diff = 0, all = 0;
        // Squared step between successive left-channel samples over the left channel's energy: a
        // constant signal scores 0 and one flipping between +a and -a about 4, so a duller sound
        // scores lower.
        for (int i = 2; i < s.length; i += 2) {
            diff += Math.pow(s[i] - s[i - 2], 2);
            all += Math.pow(s[i], 2);
        }
        return diff / all;
    }
}
