/*
 * Network payload naming one playlist command for the jukebox at a position, along with a portable
 * flag and a hand. There is no compact constructor, so no field is checked, and a null action or
 * hand fails when the payload is written.
 */
package com.lanladex.codexs_text_mod.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;

public record JukeboxPlaylistActionPayload(BlockPos pos, Action action, boolean portable, InteractionHand hand) implements CustomPacketPayload {
    public static final Type<JukeboxPlaylistActionPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("codexs_text_mod", "jukebox_playlist_action"));
    public static final StreamCodec<RegistryFriendlyByteBuf, JukeboxPlaylistActionPayload> STREAM_CODEC = CustomPacketPayload.codec(JukeboxPlaylistActionPayload::write, JukeboxPlaylistActionPayload::read);

    public static JukeboxPlaylistActionPayload read(RegistryFriendlyByteBuf buf) {
        // The read order mirrors write: pos, action ordinal, portable, hand.
        return new JukeboxPlaylistActionPayload(buf.readBlockPos(), buf.readEnum(Action.class), buf.readBoolean(), buf.readEnum(InteractionHand.class));
    }

    public void write(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(pos);
        buf.writeEnum(action);
        buf.writeBoolean(portable);
        buf.writeEnum(hand);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Constants are sent by ordinal, so new ones belong at the end to keep the existing values
     * unchanged.
     */
    public enum Action {
        START,
        STOP,
        PREVIOUS,
        NEXT,
        TOGGLE_MODE,
        IMPORT_LOCAL_MUSIC
    }
}
