/*
 * Carries out playlist button actions from a client on the server thread. A portable request goes
 * to the portable media player held in the named hand; otherwise the target must be a jukebox
 * within reach. Each action is then handed to the matching controller, and local-music import is
 * handled here for both paths. A request that fails a check is dropped without a message.
 */
package com.lanladex.codexs_text_mod.server;

import com.lanladex.codexs_text_mod.item.PortableMediaPlayerAccess;
import com.lanladex.codexs_text_mod.item.PortableMediaPlayerController;
import com.lanladex.codexs_text_mod.jukebox.JukeboxPlaylistAccess;
import com.lanladex.codexs_text_mod.jukebox.JukeboxPlaylistController;
import com.lanladex.codexs_text_mod.jukebox.LocalMusicImporter;
import com.lanladex.codexs_text_mod.network.JukeboxPlaylistActionPayload;
import com.lanladex.codexs_text_mod.registry.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class JukeboxPlaylistActionHandler {
    private JukeboxPlaylistActionHandler() {
    }

    public static void handle(JukeboxPlaylistActionPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }

            if (payload.portable()) {
                handlePortable(payload, player);
                return;
            }

            // Reach is 8 blocks (64 squared) from the block centre, the same limit the equalizer
            // handler uses.
            if (player.distanceToSqr(payload.pos().getX() + 0.5D, payload.pos().getY() + 0.5D, payload.pos().getZ() + 0.5D) > 64.0D) {
                return;
            }

            BlockEntity blockEntity = player.level().getBlockEntity(payload.pos());
            // Both checks are needed because the controller takes the vanilla jukebox and the
            // playlist access as separate arguments for the same block entity.
            if (!(blockEntity instanceof JukeboxBlockEntity jukebox) || !(blockEntity instanceof JukeboxPlaylistAccess access)) {
                return;
            }

            switch (payload.action()) {
                case START -> JukeboxPlaylistController.start(player.level(), jukebox, access, player);
                case STOP -> JukeboxPlaylistController.stop(player.level(), jukebox, access);
                case PREVIOUS -> JukeboxPlaylistController.previous(player.level(), jukebox, access, player);
                case NEXT -> JukeboxPlaylistController.next(player.level(), jukebox, access, player);
                case TOGGLE_MODE -> JukeboxPlaylistController.toggleMode(player.level(), jukebox, access, player);
                case IMPORT_LOCAL_MUSIC -> {
                    // The import writes into the playlist object returned by the access and
                    // reports the result in chat, since false sends the message to chat rather
                    // than the action bar.
                    LocalMusicImporter.ImportResult result = LocalMusicImporter.importInto(access.codexsTextMod$getPlaylist());
                    player.displayClientMessage(LocalMusicImporter.resultMessage(result), false);
                }
                default -> {
                }
            }
        });
    }

    private static void handlePortable(JukeboxPlaylistActionPayload payload, ServerPlayer player) {
        // The portable path has no distance check: the player must be holding the item in the hand
        // named by the payload, and that stack is wrapped for the controller.
        ItemStack stack = player.getItemInHand(payload.hand());
        if (!stack.is(ModItems.PORTABLE_MEDIA_PLAYER.get())) {
            return;
        }

        PortableMediaPlayerAccess access = new PortableMediaPlayerAccess(stack, player.registryAccess());
        switch (payload.action()) {
            case START -> PortableMediaPlayerController.start(player, access);
            case STOP -> PortableMediaPlayerController.stop(player, access);
            case PREVIOUS -> PortableMediaPlayerController.previous(player, access);
            case NEXT -> PortableMediaPlayerController.next(player, access);
            case TOGGLE_MODE -> PortableMediaPlayerController.toggleMode(player, access);
            case IMPORT_LOCAL_MUSIC -> {
                LocalMusicImporter.ImportResult result = LocalMusicImporter.importInto(access.codexsTextMod$getPlaylist());
                player.displayClientMessage(LocalMusicImporter.resultMessage(result), false);
            }
            default -> {
            }
        }
    }
}
