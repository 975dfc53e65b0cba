/*
 * Checks one host start: the startup log must list the mod's constructed classes, items, creative
 * tab, sound event, menu, key mapping, menu screen, config screen and exactly six payload
 * registrations, and the music folder must exist. It then checks that a placed jukebox's block
 * entity implements JukeboxPlaylistAccess. Last, the camera must stay at the eyes in first person
 * but, in third person, sit raised and shifted sideways beyond the plain back-off.
 */
package com.lanladex.codexs_text_mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanladex.codexs_text_mod.jukebox.JukeboxPlaylistAccess;
import com.lanladex.codexs_text_mod.jukebox.LocalMusicImporter;

import java.nio.file.Files;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Launcher;

class StartTest {
    @Test
    void startRegistersEverythingAndAppliesBothMixins() throws Exception {
        Host.start();
        String startup = String.join("\n", Launcher.STARTUP);
        // The trailing newline makes the first entry match the CodexsTextMod line alone, not the
        // CodexsTextModClient line it is a prefix of.
        for (String expected : new String[] {"constructed com.lanladex.codexs_text_mod.CodexsTextMod\n", "constructed com.lanladex.codexs_text_mod.CodexsTextModClient",
                "item codexs_text_mod:entity_manager", "item codexs_text_mod:portable_media_player", "creative_mode_tab codexs_text_mod:main",
                "sound_event codexs_text_mod:local_jukebox", "menu codexs_text_mod:jukebox_playlist", "key mapping key.codexs_text_mod.entity_manager",
                "menu screen for codexs_text_mod:jukebox_playlist", "config screen factory registered: true"}) {
            assertTrue(startup.contains(expected), expected);
        }
        // Splitting gives one piece more than the number of occurrences, hence the minus one.
        assertEquals(6, startup.split("registered payload").length - 1);
        assertTrue(Files.isDirectory(LocalMusicImporter.musicFolder()));

        Launcher.setBlock(new BlockPos(0, 80, 0), Blocks.JUKEBOX);
        assertTrue(Launcher.server.overworld.getBlockEntity(new BlockPos(0, 80, 0)) instanceof JukeboxPlaylistAccess);

        Minecraft minecraft = Minecraft.getInstance();
        Vec3 eyes = minecraft.player.getEyePosition();
        minecraft.options.setCameraType(CameraType.FIRST_PERSON);
        Launcher.renderFrame();
        // First person must leave the camera exactly at the eye position.
        assertEquals(0, minecraft.gameRenderer.getMainCamera().getPosition().distanceTo(eyes), 1e-6);
        minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        Launcher.renderFrame();
        Vec3 camera = minecraft.gameRenderer.getMainCamera().getPosition();
        // Backed off 4 behind the eyes, raised 0.1 and 0.85 to the side.
        assertEquals(eyes.y + 0.1, camera.y, 1e-4);
        // The sideways offset is checked on x alone, which holds only while the player faces along
        // z, so the back-off does not move x.
        assertEquals(0.85, Math.abs(camera.x - eyes.x), 1e-4);
        // Minecraft is one shared instance, so the camera type is set back for later tests.
        minecraft.options.setCameraType(CameraType.FIRST_PERSON);
    }
}
