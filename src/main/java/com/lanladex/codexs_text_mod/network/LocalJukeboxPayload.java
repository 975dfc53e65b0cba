/*
 * Network payload for starting or stopping local audio, chosen by the play flag, at a block
 * position in a named dimension, together with the file path and the equalizer gains to use. The
 * constructor turns null strings into empty ones and sanitizes the gains. On the wire, the gains
 * come last as BANDS varints with no count in front.
 */
package com.lanladex.codexs_text_mod.network;

import com.lanladex.codexs_text_mod.jukebox.JukeboxEqualizerSettings;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record LocalJukeboxPayload(BlockPos pos, String dimension, String path, boolean play, int[] equalizerGains) implements CustomPacketPayload {
    public static final Type<LocalJukeboxPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("codexs_text_mod", "local_jukebox"));
    public static final StreamCodec<RegistryFriendlyByteBuf, LocalJukeboxPayload> STREAM_CODEC = CustomPacketPayload.codec(LocalJukeboxPayload::write, LocalJukeboxPayload::read);

    public LocalJukeboxPayload {
        dimension = dimension == null ? "" : dimension;
        path = path == null ? "" : path;
        equalizerGains = JukeboxEqualizerSettings.sanitized(equalizerGains);
    }

    public static LocalJukeboxPayload read(RegistryFriendlyByteBuf buf) {
        // The dimension is capped at 128 characters and the path at 4096, the same limits write
        // uses; longer values fail to encode or decode.
        return new LocalJukeboxPayload(buf.readBlockPos(), buf.readUtf(128), buf.readUtf(4096), buf.readBoolean(), readEqualizerGains(buf));
    }

    public void write(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(pos);
        buf.writeUtf(dimension, 128);
        buf.writeUtf(path, 4096);
        buf.writeBoolean(play);
        // No length is written, and the reader always takes exactly BANDS values.
        for (int gain : equalizerGains) {
            buf.writeVarInt(gain);
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static int[] readEqualizerGains(RegistryFriendlyByteBuf buf) {
        int[] gains = new int[JukeboxEqualizerSettings.BANDS];
        for (int i = 0; i < gains.length; i++) {
            gains[i] = buf.readVarInt();
        }
        return gains;
    }
}
