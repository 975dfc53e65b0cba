/*
 * Room effect stage whose state carries over from one call to the next. The constructor sizes
 * per-channel delay lines from the sample rate. Each process call turns the acoustic state into
 * damping, echo and reverb amounts, then walks whole frames, filtering every channel and advancing
 * the shared positions once per frame. Because lines and positions are fields, consecutive buffers
 * of one stream must pass through the same instance in order. canProcess reuses the equalizer's
 * format check, so both stages accept the same PCM.
 */
package com.lanladex.codexs_text_mod.client.sound;

import javax.sound.sampled.AudioFormat;

/**
 * Applies the room in place to 16-bit little-endian PCM: high-frequency damping, one echo and a
 * small Schroeder reverb. The delay lines are fed even while an effect is off, so its tail is
 * ready when it starts. With no damping, echo or reverb the samples come out unchanged.
 */
public final class PcmAcousticProcessor {
    /**
     * This bounds the echo line: at 44100 Hz, samples(0.42) is 18522, plus one gives 18523
     * entries.
     */
    private static final double MAX_ECHO_SECONDS = 0.42;
    private static final double ECHO_LEVEL = 0.6;
    private static final double ECHO_FEEDBACK = 0.35;
    private static final double[] COMB_SECONDS = {0.0297, 0.0371, 0.0411, 0.0437};
    private static final double COMB_FEEDBACK = 0.78;
    private static final double[] ALLPASS_SECONDS = {0.005, 0.0017};
    private static final double ALLPASS_GAIN = 0.7;
    private static final double REVERB_LEVEL = 0.125;

    private final int channels;
    private final float sampleRate;
    private final double[] lowPass;
    private final double[][] echo;
    private final double[][][] combs;
    private final double[][][] allpasses;
    /**
     * One position per line serves every channel, since line i has the same length in each
     * channel.
     */
    private final int[] combPositions = new int[COMB_SECONDS.length];
    private final int[] allpassPositions = new int[ALLPASS_SECONDS.length];
    private int echoPosition;

    public PcmAcousticProcessor(AudioFormat format) {
        this.channels = format.getChannels();
        this.sampleRate = format.getSampleRate();
        this.lowPass = new double[channels];
        this.echo = new double[channels][samples(MAX_ECHO_SECONDS) + 1];
        this.combs = new double[channels][COMB_SECONDS.length][];
        this.allpasses = new double[channels][ALLPASS_SECONDS.length][];
        for (int channel = 0; channel < channels; channel++) {
            for (int i = 0; i < COMB_SECONDS.length; i++) {
                combs[channel][i] = new double[samples(COMB_SECONDS[i])];
            }
            for (int i = 0; i < ALLPASS_SECONDS.length; i++) {
                allpasses[channel][i] = new double[samples(ALLPASS_SECONDS[i])];
            }
        }
    }

    public static boolean canProcess(AudioFormat format) {
        return PcmEqualizerProcessor.canProcess(format);
    }

    public void process(byte[] bytes, int offset, int length, LocalJukeboxAcoustics.AcousticState state) {
        // The low-pass cutoff falls from 20 kHz towards 200 Hz as the high-frequency gain drops.
        float hfGain = state.highFrequencyGain();
        // Example: hfGain 0.5 gives a 5000 Hz cutoff; hfGain 0.05 would give 50 Hz, which is
        // raised to 200.
        double cutoff = Math.max(200.0, 20000.0 * hfGain * hfGain);
        // With that 5000 Hz cutoff at 44100 Hz, damping is 1 - exp(-0.712) ≈ 0.51; at full gain
        // the one-pole filter is bypassed.
        double damping = hfGain >= 1.0F ? 0.0 : 1.0 - Math.exp(-2.0 * Math.PI * cutoff / sampleRate);
        double echoLevel = ECHO_LEVEL * state.echoDepth();
        double echoFeedback = ECHO_FEEDBACK * state.echoDepth();
        int echoLength = echo[0].length;
        // The delay is clamped to between 1 and length - 1 samples, so the read slot never equals
        // the write slot and never runs past the line; 0.25 s at 44100 Hz gives 11025.
        int echoDelay = Math.max(1, Math.min(echoLength - 1, samples(state.echoDelaySeconds())));
        double reverbLevel = REVERB_LEVEL * state.reverbWet();

        int frameBytes = channels * 2;
        // Only whole frames are processed: stereo with length 10 and 4-byte frames gives end =
        // offset + 8.
        int end = offset + length - length % frameBytes;
        for (int frame = offset; frame < end; frame += frameBytes) {
            for (int channel = 0; channel < channels; channel++) {
                int index = frame + channel * 2;
                double dry = PcmEqualizerProcessor.readSample(bytes, index);
                if (damping > 0.0) {
                    lowPass[channel] += damping * (dry - lowPass[channel]);
                    dry = lowPass[channel];
                } else {
                    // The filter state keeps tracking the input while off, so damping that
                    // switches on starts from the current sample without a jump.
                    lowPass[channel] = dry;
                }
                double[] line = echo[channel];
                // Example: position 5, delay 11025, length 18523 reads slot (5 - 11025 + 18523) %
                // 18523 = 7503. The value written includes feedback, so each repeat is scaled by
                // echoFeedback again.
                double delayed = line[(echoPosition - echoDelay + echoLength) % echoLength];
                line[echoPosition] = dry + echoFeedback * delayed;
                double out = dry + echoLevel * delayed + reverbLevel * reverb(channel, dry);
                // writeSample rounds and clamps to the 16-bit range, so loud sums clip instead of
                // wrapping.
                PcmEqualizerProcessor.writeSample(bytes, index, out);
            }
            // Positions advance once per frame after all channels, keeping the channels' delays
            // aligned.
            echoPosition = (echoPosition + 1) % echoLength;
            for (int i = 0; i < combPositions.length; i++) {
                combPositions[i] = (combPositions[i] + 1) % combs[0][i].length;
            }
            for (int i = 0; i < allpassPositions.length; i++) {
                allpassPositions[i] = (allpassPositions[i] + 1) % allpasses[0][i].length;
            }
        }
    }

    // Parallel feedback combs, then allpasses in series.
    private double reverb(int channel, double input) {
        double sum = 0.0;
        for (int i = 0; i < combPositions.length; i++) {
            double[] buffer = combs[channel][i];
            double delayed = buffer[combPositions[i]];
            // Each comb stores its input plus 0.78 of what it just read, so every pass round the
            // line is quieter.
            buffer[combPositions[i]] = input + COMB_FEEDBACK * delayed;
            sum += delayed;
        }
        for (int i = 0; i < allpassPositions.length; i++) {
            double[] buffer = allpasses[channel][i];
            double delayed = buffer[allpassPositions[i]];
            // A Schroeder allpass: the output is the delayed value minus g times the input, and
            // the line stores the input plus g times that output.
            double out = delayed - ALLPASS_GAIN * sum;
            buffer[allpassPositions[i]] = sum + ALLPASS_GAIN * out;
            sum = out;
        }
        return sum;
    }

    /**
     * At least one sample, so very short times never create a zero-length line, which would break
     * the modulo steps.
     */
    private int samples(double seconds) {
        return Math.max(1, (int) Math.round(seconds * sampleRate));
    }
}
