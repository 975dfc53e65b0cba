/*
 * Server-side actions for the handheld player. Each picks a slot index with
 * JukeboxPlaylistController's helpers, then records the index and playing flag through the access,
 * which saves them into the stack. Only the holding player's client is told what to play or to
 * stop, by a PortableMediaPlayerPayload that carries the current equalizer gains. playIndex is the
 * one path to playback, and any index whose slot is empty becomes a stop.
 */
package com.lanladex.codexs_text_mod.item;

import com.lanladex.codexs_text_mod.jukebox.JukeboxPlaylistController;
import com.lanladex.codexs_text_mod.jukebox.JukeboxPlaylistMode;
import com.lanladex.codexs_text_mod.jukebox.LocalJukeboxPath;
import com.lanladex.codexs_text_mod.network.PortableMediaPlayerPayload;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The handheld twin of JukeboxPlaylistController: the same disc choice and mode rules, but it
 * plays on the holder's own client instead of in a jukebox.
 */
public final class PortableMediaPlayerController {
    private PortableMediaPlayerController() {
    }

    public static void start(ServerPlayer player, PortableMediaPlayerAccess access) {
        ItemStackHandler playlist = access.codexsTextMod$getPlaylist();
        int index = access.codexsTextMod$getCurrentIndex();
        // The saved index may be -1 or point at a removed disc; then the first disc is used, and
        // with no disc at all playIndex stops.
        if (JukeboxPlaylistController.stackAt(playlist, index).isEmpty()) {
            index = JukeboxPlaylistController.firstDisc(playlist);
        }
        playIndex(player, access, index);
    }

    public static void stop(ServerPlayer player, PortableMediaPlayerAccess access) {
        access.codexsTextMod$setPlaylistPlaying(false);
        // A stop sends an empty path but still carries the current gains.
        PacketDistributor.sendToPlayer(player, new PortableMediaPlayerPayload(false, "", access.codexsTextMod$getEqualizerGains()));
    }

    public static void previous(ServerPlayer player, PortableMediaPlayerAccess access) {
        playIndex(player, access, JukeboxPlaylistController.previousDisc(access.codexsTextMod$getPlaylist(), access.codexsTextMod$getCurrentIndex()));
    }

    public static void next(ServerPlayer player, PortableMediaPlayerAccess access) {
        // Wrapping is requested only in LOOP_ALL mode; the chosen index goes through playIndex,
        // which stops when its slot holds no disc.
        boolean wrap = access.codexsTextMod$getPlaylistMode() == JukeboxPlaylistMode.LOOP_ALL;
        playIndex(player, access, JukeboxPlaylistController.nextDisc(access.codexsTextMod$getPlaylist(), access.codexsTextMod$getCurrentIndex(), wrap));
    }

    public static void toggleMode(ServerPlayer player, PortableMediaPlayerAccess access) {
        JukeboxPlaylistMode mode = access.codexsTextMod$getPlaylistMode().next();
        access.codexsTextMod$setPlaylistMode(mode);

        // Shuffle reorders the slots and restarts from the first disc; any other mode only
        // announces itself and leaves playback running.
        if (mode == JukeboxPlaylistMode.SHUFFLE) {
            JukeboxPlaylistController.shuffleDiscs(player.level(), access.codexsTextMod$getPlaylist());
            playIndex(player, access, JukeboxPlaylistController.firstDisc(access.codexsTextMod$getPlaylist()));
        } else {
            player.displayClientMessage(Component.translatable("message.codexs_text_mod.jukebox_mode", mode.displayName()), true);
        }
    }

    private static void playIndex(ServerPlayer player, PortableMediaPlayerAccess access, int index) {
        ItemStack stack = JukeboxPlaylistController.stackAt(access.codexsTextMod$getPlaylist(), index);
        if (stack.isEmpty()) {
            stop(player, access);
            return;
        }

        // The index and playing flag are saved before the client is told to play.
        access.codexsTextMod$setCurrentIndex(index);
        access.codexsTextMod$setPlaylistPlaying(true);
        // When the disc name yields no path, an empty path is sent.
        String path = LocalJukeboxPath.fromDiscName(stack).orElse("");
        PacketDistributor.sendToPlayer(player, new PortableMediaPlayerPayload(true, path, access.codexsTextMod$getEqualizerGains()));
        // The true flag shows the message on the action bar instead of in chat.
        player.displayClientMessage(Component.translatable("message.codexs_text_mod.now_playing", stack.getHoverName()), true);
    }
}
