/*
 * Applies one equalizer band change from a client on the server thread, either to the portable
 * media player in the named hand or to a jukebox block entity within reach. Both paths award the
 * same advancement. Only the block path then passes the jukebox's full gain set to
 * LocalJukeboxBroadcaster.updateEqualizer.
 */
package com.lanladex.codexs_text_mod.server;

import com.lanladex.codexs_text_mod.advancement.ModAdvancements;
import com.lanladex.codexs_text_mod.item.PortableMediaPlayerAccess;
import com.lanladex.codexs_text_mod.jukebox.JukeboxPlaylistAccess;
import com.lanladex.codexs_text_mod.network.JukeboxEqualizerPayload;
import com.lanladex.codexs_text_mod.registry.ModItems;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class JukeboxEqualizerHandler {
    private JukeboxEqualizerHandler() {
    }

    public static void handle(JukeboxEqualizerPayload payload, IPayloadContext context) {
        // The work is queued onto the main server thread because it touches item stacks, block
        // entities and advancements.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }

            if (payload.portable()) {
                ItemStack stack = player.getItemInHand(payload.hand());
                // If that hand no longer holds a portable media player, the change is dropped.
                if (!stack.is(ModItems.PORTABLE_MEDIA_PLAYER.get())) {
                    return;
                }

                PortableMediaPlayerAccess access =
                        new PortableMediaPlayerAccess(stack, player.registryAccess());
                access.codexsTextMod$setEqualizerGain(payload.band(), payload.gainTenths());
                ModAdvancements.awardDspImmortal(player);
                return;
            }

            // 64 is 8 squared, measured to the block centre: a player 8 blocks away is accepted,
            // while one 8.1 blocks away (65.61) is ignored.
            if (player.distanceToSqr(payload.pos().getX() + 0.5D, payload.pos().getY() + 0.5D, payload.pos().getZ() + 0.5D) > 64.0D) {
                return;
            }

            BlockEntity blockEntity = player.level().getBlockEntity(payload.pos());
            if (!(blockEntity instanceof JukeboxPlaylistAccess access)) {
                return;
            }

            access.codexsTextMod$setEqualizerGain(payload.band(), payload.gainTenths());
            ModAdvancements.awardDspImmortal(player);
            if (player.level() instanceof ServerLevel serverLevel) {
                LocalJukeboxBroadcaster.updateEqualizer(serverLevel, payload.pos(), access.codexsTextMod$getEqualizerGains());
            }
        });
    }
}
