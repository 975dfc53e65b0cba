package com.lanladex.codexs_text_mod.client.sound;

import com.lanladex.codexs_text_mod.jukebox.JukeboxEqualizerSettings;

import java.util.Arrays;

import javax.sound.sampled.AudioFormat;

/**
 * Applies the 8-band equalizer in place to 16-bit little-endian PCM: one RBJ peaking biquad per
 * band, at the centre frequencies of JukeboxEqualizerSettings.LABELS.
 */
public final class PcmEqualizerProcessor {
    /**
     * Centre frequencies in Hz, one per band.
     */
    private static final double[] FREQUENCIES = {60, 150, 400, 1000, 2400, 6000, 10000, 15000};
    private static final double Q = 1.2;

    private final int channels;
    private final float sampleRate;
    // coefficients[band] = {b0, b1, b2, a1, a2} divided by a0, or null when the band is skipped.
    private final double[][] coefficients = new double[FREQUENCIES.length][];
    // state[channel][band] = the two delay values of a transposed direct form II biquad.
    private final double[][][] state;
    /**
     * Null until the first setGains, where Arrays.equals with null is false, so the first call
     * always builds the coefficients.
     */
    private int[] gains;
    private boolean active;

    public PcmEqualizerProcessor(AudioFormat format, int[] gains) {
        this.channels = format.getChannels();
        this.sampleRate = format.getSampleRate();
        this.state = new double[channels][FREQUENCIES.length][2];
        setGains(gains);
    }

    public static boolean canProcess(AudioFormat format) {
        return AudioFormat.Encoding.PCM_SIGNED.equals(format.getEncoding())
                && format.getSampleSizeInBits() == 16
                && !format.isBigEndian()
                && (format.getChannels() == 1 || format.getChannels() == 2);
    }

    public void setGains(int[] newGains) {
        int[] sanitized = JukeboxEqualizerSettings.sanitized(newGains);
        // Same gains: the coefficients and the filter state are kept, so playback does not jump.
        if (Arrays.equals(sanitized, gains)) {
            return;
        }
        gains = sanitized;
        // Stays false if every band is 0 dB or skipped; process then returns at once.
        active = false;
        for (int band = 0; band < FREQUENCIES.length; band++) {
            // A band at 0 dB is the identity; a band too close to Nyquist cannot be built.
            if (gains[band] == 0 || FREQUENCIES[band] >= sampleRate * 0.45) {
                coefficients[band] = null;
                for (double[][] channelState : state) {
                    // The band's state is cleared, so it restarts from silence when it is next on.
                    Arrays.fill(channelState[band], 0.0);
                }
                continue;
            }
            // Gains are in tenths of a dB, and RBJ uses A = 10^(dB / 40), hence / 400. +60 (6 dB)
            // gives A ≈ 1.41.
            double amplitude = Math.pow(10.0, gains[band] / 400.0);
            double w0 = 2.0 * Math.PI * FREQUENCIES[band] / sampleRate;
            double alpha = Math.sin(w0) / (2.0 * Q);
            double cos = Math.cos(w0);
            double a0 = 1.0 + alpha / amplitude;
            // Order {b0, b1, b2, a1, a2}; in a peaking filter a1 equals b1.
            coefficients[band] = new double[]{
                    (1.0 + alpha * amplitude) / a0, -2.0 * cos / a0, (1.0 - alpha * amplitude) / a0,
                    -2.0 * cos / a0, (1.0 - alpha / amplitude) / a0
            };
            active = true;
        }
    }

    public void process(byte[] bytes, int offset, int length) {
        if (!active) {
            return;
        }
        // Only whole frames are filtered; a trailing partial frame is left as it is.
        int end = offset + length - length % (channels * 2);
        for (int i = offset; i < end; i += 2) {
            // Samples interleave by channel, so the 16-bit sample count modulo channels picks the
            // channel's state.
            double[][] channelState = state[(i - offset) / 2 % channels];
            double sample = readSample(bytes, i);
            for (int band = 0; band < FREQUENCIES.length; band++) {
                double[] c = coefficients[band];
                if (c == null) {
                    continue;
                }
                double[] z = channelState[band];
                double out = c[0] * sample + z[0];
                z[0] = c[1] * sample - c[3] * out + z[1];
                z[1] = c[2] * sample - c[4] * out;
                sample = out;
            }
            writeSample(bytes, i, sample);
        }
    }

    static double readSample(byte[] bytes, int index) {
        // The low byte is masked to unsigned and the short cast keeps the sign: bytes 0x00 0x80
        // read as -32768.
        return (short) ((bytes[index] & 0xFF) | (bytes[index + 1] << 8));
    }

    static void writeSample(byte[] bytes, int index, double sample) {
        // Rounded and clipped to -32768..32767 instead of wrapping.
        int value = (int) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(sample)));
        bytes[index] = (byte) value;
        bytes[index + 1] = (byte) (value >> 8);
    }
}
