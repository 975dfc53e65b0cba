/*
 * Carries a play-or-stop flag, a path string and one gain value per equalizer band from server to
 * client, encoded in that fixed order as a boolean, a UTF string and a run of varints.
 */
package com.lanladex.codexs_text_mod.network;

import com.lanladex.codexs_text_mod.jukebox.JukeboxEqualizerSettings;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PortableMediaPlayerPayload(
        boolean play,
        String path,
        int[] equalizerGains
) implements CustomPacketPayload {
    public static final Type<PortableMediaPlayerPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("codexs_text_mod", "portable_media_player")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, PortableMediaPlayerPayload> STREAM_CODEC =
            CustomPacketPayload.codec(PortableMediaPlayerPayload::write, PortableMediaPlayerPayload::read);

    /**
     * Runs on every construction, decoding included, so a null path becomes empty before writeUtf
     * sees it and gains always pass through JukeboxEqualizerSettings.sanitized.
     */
    public PortableMediaPlayerPayload {
        path = path == null ? "" : path;
        equalizerGains = JukeboxEqualizerSettings.sanitized(equalizerGains);
    }

    public static PortableMediaPlayerPayload read(RegistryFriendlyByteBuf buffer) {
        boolean play = buffer.readBoolean();
        String path = buffer.readUtf();
        // Exactly BANDS values are read, so the writer must emit the same count or any data after
        // them would be misaligned.
        int[] equalizerGains = new int[JukeboxEqualizerSettings.BANDS];

        for (int index = 0; index < equalizerGains.length; index++) {
            equalizerGains[index] = buffer.readVarInt();
        }

        return new PortableMediaPlayerPayload(play, path, equalizerGains);
    }

    public void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeBoolean(play);
        buffer.writeUtf(path);
        for (int value : equalizerGains) {
            buffer.writeVarInt(value);
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
