/*
 * Network payload carrying a full set of equalizer gains for the jukebox at a position. The gains
 * come first on the wire with no length prefix, and the constructor passes them through
 * JukeboxEqualizerSettings.sanitized.
 */
package com.lanladex.codexs_text_mod.network;

import com.lanladex.codexs_text_mod.jukebox.JukeboxEqualizerSettings;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record LocalJukeboxEqualizerPayload(BlockPos pos, int[] gains) implements CustomPacketPayload {
    public static final Type<LocalJukeboxEqualizerPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("codexs_text_mod", "local_jukebox_equalizer"));
    public static final StreamCodec<RegistryFriendlyByteBuf, LocalJukeboxEqualizerPayload> STREAM_CODEC = CustomPacketPayload.codec(LocalJukeboxEqualizerPayload::write, LocalJukeboxEqualizerPayload::read);

    public LocalJukeboxEqualizerPayload {
        // This also applies to decoded packets, because read goes through this constructor.
        gains = JukeboxEqualizerSettings.sanitized(gains);
    }

    public static LocalJukeboxEqualizerPayload read(RegistryFriendlyByteBuf buf) {
        // Exactly BANDS values are read, so write stays in step only while sanitized returns
        // arrays of that length.
        int[] gains = new int[JukeboxEqualizerSettings.BANDS];
        for (int i = 0; i < gains.length; i++) {
            gains[i] = buf.readVarInt();
        }
        return new LocalJukeboxEqualizerPayload(buf.readBlockPos(), gains);
    }

    public void write(RegistryFriendlyByteBuf buf) {
        // The gains come before the position, the reverse of the other payloads, and read follows
        // the same order.
        for (int gain : gains) {
            buf.writeVarInt(gain);
        }
        buf.writeBlockPos(pos);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
