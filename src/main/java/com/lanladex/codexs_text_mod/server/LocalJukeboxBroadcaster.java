/*
 * Sends network payloads to every player in a level's dimension when a jukebox at a position
 * starts or stops a track, or changes its equalizer. Starting a track reads the gains stored on
 * the block entity at that position, and stopping sends the default gains.
 */
package com.lanladex.codexs_text_mod.server;

import com.lanladex.codexs_text_mod.jukebox.JukeboxEqualizerSettings;
import com.lanladex.codexs_text_mod.jukebox.JukeboxPlaylistAccess;
import com.lanladex.codexs_text_mod.network.LocalJukeboxEqualizerPayload;
import com.lanladex.codexs_text_mod.network.LocalJukeboxPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.network.PacketDistributor;

public final class LocalJukeboxBroadcaster {
    private LocalJukeboxBroadcaster() {
    }

    /**
     * The path and the jukebox's current gains go out in the same payload.
     */
    public static void play(ServerLevel level, BlockPos pos, String path) {
        send(level, pos, path, true, equalizerGains(level, pos));
    }

    public static void stop(ServerLevel level, BlockPos pos) {
        // Stopping sends an empty path, the play flag set to false and default gains instead of
        // the block's own.
        send(level, pos, "", false, JukeboxEqualizerSettings.defaults());
    }

    public static void updateEqualizer(ServerLevel level, BlockPos pos, int[] gains) {
        // Unlike the play and stop payload, this one carries no dimension id.
        PacketDistributor.sendToPlayersInDimension(level, new LocalJukeboxEqualizerPayload(pos, gains));
    }

    private static void send(ServerLevel level, BlockPos pos, String path, boolean play, int[] gains) {
        PacketDistributor.sendToPlayersInDimension(level, new LocalJukeboxPayload(
                pos,
                level.dimension().location().toString(),
                path,
                play,
                gains
        ));
    }

    // Falls back to the default gains when the block entity doesn't carry equalizer settings.
    private static int[] equalizerGains(ServerLevel level, BlockPos pos) {
        var blockEntity = level.getBlockEntity(pos);
        if (blockEntity instanceof JukeboxPlaylistAccess access) {
            return access.codexsTextMod$getEqualizerGains();
        }
        return JukeboxEqualizerSettings.defaults();
    }
}
