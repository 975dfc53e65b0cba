/*
 * Client tests that the third-person camera sits on one shoulder, that acoustic-ray debug lines
 * follow the ray settings, and that values in the common config file are read back and reach the
 * audio. setUp boots the host and snapshots every Config value once into DEFAULTS. tearDown
 * deletes the file, restores those values, the hitboxes and the camera, and clears the three
 * jukebox positions.
 */
package com.lanladex.codexs_text_mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanladex.codexs_text_mod.Config.AcousticRayDebugMode;
import com.lanladex.codexs_text_mod.client.sound.LocalJukeboxAcoustics;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioSystem;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec.ConfigValue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Launcher;

class CameraRaysConfigTest {
    /**
     * putIfAbsent keeps the first values ever seen, so a setting changed by one test is not
     * recorded as a default for the next.
     */
    private static final Map<ConfigValue<Object>, Object> DEFAULTS = new HashMap<>();
    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("codexs_text_mod-common.toml");
    private final Minecraft minecraft = Minecraft.getInstance();

    @BeforeEach
    @SuppressWarnings("unchecked")
    void setUp() throws Exception {
        Host.start();
        Launcher.moveTo(826.5, 64, 826.5);
        for (var field : Config.class.getFields()) {
            if (field.get(null) instanceof ConfigValue<?> value) {
                DEFAULTS.putIfAbsent((ConfigValue<Object>) value, value.get());
            }
        }
    }

    @AfterEach
    void tearDown() throws Exception {
        Files.deleteIfExists(FILE);
        DEFAULTS.forEach(ConfigValue::set);
        minecraft.getEntityRenderDispatcher().setRenderHitBoxes(false);
        minecraft.options.setCameraType(CameraType.FIRST_PERSON);
        for (int xz : new int[] {830, 834, 850}) {
            Launcher.useItemOn(new BlockPos(xz, 64, xz));
            Launcher.setBlock(new BlockPos(xz, 64, xz), Blocks.AIR);
        }
    }

    private Vec3 cameraOffset(CameraType type) {
        minecraft.options.setCameraType(type);
        Launcher.renderFrame();
        return minecraft.gameRenderer.getMainCamera().getPosition().subtract(minecraft.player.getEyePosition());
    }

    private static void play(int xz) {
        BlockPos pos = new BlockPos(xz, 64, xz);
        Launcher.setBlock(pos, Blocks.JUKEBOX);
        Launcher.player.setItemInHand(InteractionHand.MAIN_HAND, Host.disc(Items.MUSIC_DISC_CAT, Host.AUDIO.resolve("music.wav").toString()));
        Launcher.useItemOn(pos);
    }

    /**
     * drawnVertices is a running total, so the difference across one tick and one frame is what
     * that frame drew.
     */
    private int drawnVertices() {
        int before = minecraft.renderBuffers().bufferSource().drawnVertices;
        Launcher.tick();
        Launcher.renderFrame();
        return minecraft.renderBuffers().bufferSource().drawnVertices - before;
    }

    @Test
    void cameraSitsOverTheSameShoulderBothWays() {
        // Looking straight ahead, the expected offset is 0.85 along x, 0.1 up and 4 behind or in
        // front. The same x in both modes means the shoulder does not swap.
        Launcher.look(0, 0);
        assertEquals(0, cameraOffset(CameraType.FIRST_PERSON).length(), 1e-6);
        assertEquals(0, cameraOffset(CameraType.THIRD_PERSON_BACK).distanceTo(new Vec3(0.85, 0.1, -4)), 1e-4);
        assertEquals(0, cameraOffset(CameraType.THIRD_PERSON_FRONT).distanceTo(new Vec3(0.85, 0.1, 4)), 1e-4);
    }

    @Test
    void raysOfPlayingJukeboxesFollowTheSettings() {
        play(830);
        // Rays need both the setting and the hitbox toggle; with either one off, nothing is drawn.
        assertEquals(0, drawnVertices());
        Config.LOCAL_JUKEBOX_SHOW_ACOUSTIC_RAYS.set(true);
        assertEquals(0, drawnVertices());
        Launcher.toggleHitboxes();
        int all = drawnVertices();
        Config.LOCAL_JUKEBOX_ACOUSTIC_RAY_DEBUG_MODE.set(AcousticRayDebugMode.DIRECT_ONLY);
        // Each segment takes two vertices. Direct-only draws 3 + 48 segments, which is 102
        // vertices, and hiding the source marker leaves the 48 segments, which is 96 vertices.
        assertEquals(2 * (3 + 48), drawnVertices());
        Config.LOCAL_JUKEBOX_DEBUG_SHOW_SOURCE_MARKER.set(false);
        assertEquals(2 * 48, drawnVertices());
        Config.LOCAL_JUKEBOX_ACOUSTIC_RAY_DEBUG_MODE.set(AcousticRayDebugMode.REFLECTIONS_ONLY);
        assertEquals(all - 2 * (3 + 48), drawnVertices());
        Config.LOCAL_JUKEBOX_ACOUSTIC_RAY_DEBUG_MODE.set(AcousticRayDebugMode.ALL);
        Config.LOCAL_JUKEBOX_DEBUG_RAYS.set(100);
        Config.LOCAL_JUKEBOX_MAX_DEBUG_RAY_SEGMENTS.set(64);
        // With 100 rays capped at 64 segments, exactly 128 vertices are drawn, so the segment cap
        // wins.
        assertEquals(2 * 64, drawnVertices());
        DEFAULTS.forEach(ConfigValue::set);
        Config.LOCAL_JUKEBOX_SHOW_ACOUSTIC_RAYS.set(true);
        play(834);
        // A second playing jukebox adds lines, and nearest-source-only brings the count back to
        // one jukebox's worth.
        assertTrue(drawnVertices() > all);
        Config.LOCAL_JUKEBOX_DEBUG_NEAREST_SOURCE_ONLY.set(true);
        assertEquals(all, drawnVertices());
    }

    @Test
    void fileValuesAreReadAndReachTheAudio() throws Exception {
        Launcher.moveTo(846.5, 64, 846.5);
        BlockPos pos = new BlockPos(850, 64, 850);
        assertTrue(LocalJukeboxAcoustics.compute(pos).volume() > 0);
        // The file sets hearing range 5, the Java line renderer, simple mode, reverb 1.5, 257 rays
        // and debug mode NONE. The asserts expect 257 to read back as 64 and NONE as ALL, while
        // 1.5 is kept.
        Files.writeString(FILE, String.join("\n", "localJukeboxHearingRange = 5", "localJukeboxAudioRenderMode = \"JAVA_AUDIO_THREAD\"",
                "simpleMode = true", "localJukeboxReverbStrength = 1.5", "localJukeboxAcousticRays = 257", "localJukeboxAcousticRayDebugMode = \"NONE\""));
        Launcher.container.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        assertTrue(Config.simpleMode());
        assertEquals(1.5F, Config.localJukeboxReverbStrength());
        assertEquals(64, Config.localJukeboxAcousticRays());
        assertEquals(AcousticRayDebugMode.ALL, Config.localJukeboxAcousticRayDebugMode());
        // With the file loaded, the same jukebox a few blocks away computes zero volume.
        assertEquals(0, LocalJukeboxAcoustics.compute(pos).volume());
        play(850);
        // Polls the default mixer every 10 ms, up to 100 times, until the Java audio thread opens
        // a source line.
        for (int i = 0; AudioSystem.getMixer(null).getSourceLines().length == 0; i++) {
            assertTrue(i < 100, "no line opened");
            Thread.sleep(10);
        }
        Launcher.tick(10);
        Path wav = Host.newestWav("line-");
        // More than the 44-byte header was written, yet the RMS over the whole file is 0, so the
        // line carried only silence.
        assertTrue(Files.size(wav) > 44);
        assertEquals(0, Host.rms(Host.samples(wav), 0, 1));
    }
}
