/*
 * Network payload carrying one equalizer band change: a block position, a band index, a gain in
 * tenths, and a portable flag with a hand. The compact constructor clamps both numbers, so decoded
 * packets are bounded before any handler sees them.
 */
package com.lanladex.codexs_text_mod.network;

import com.lanladex.codexs_text_mod.jukebox.JukeboxEqualizerSettings;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;

public record JukeboxEqualizerPayload(BlockPos pos, int band, int gainTenths, boolean portable, InteractionHand hand) implements CustomPacketPayload {
    public static final Type<JukeboxEqualizerPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("codexs_text_mod", "jukebox_equalizer"));
    public static final StreamCodec<RegistryFriendlyByteBuf, JukeboxEqualizerPayload> STREAM_CODEC = CustomPacketPayload.codec(JukeboxEqualizerPayload::write, JukeboxEqualizerPayload::read);

    public JukeboxEqualizerPayload {
        // Example: band 9 becomes 7 and -2 becomes 0; the upper bound is fixed at 7 here rather
        // than taken from JukeboxEqualizerSettings.BANDS.
        band = Math.max(0, Math.min(7, band));
        gainTenths = JukeboxEqualizerSettings.clampGain(gainTenths);
    }

    public static JukeboxEqualizerPayload read(RegistryFriendlyByteBuf buf) {
        // The arguments are read in the same order write uses: pos, band, gain, portable, hand.
        return new JukeboxEqualizerPayload(buf.readBlockPos(), buf.readVarInt(), buf.readVarInt(), buf.readBoolean(), buf.readEnum(InteractionHand.class));
    }

    public void write(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(pos);
        buf.writeVarInt(band);
        buf.writeVarInt(gainTenths);
        buf.writeBoolean(portable);
        buf.writeEnum(hand);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
