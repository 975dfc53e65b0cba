/*
 * Opens a local audio file as a Minecraft AudioStream of 16-bit signed little-endian PCM, decoding
 * MP3 with the javazoom decoder and other formats through Java Sound. When the acoustic processor
 * supports the format, each chunk read is copied out, run through the equalizer and then the
 * acoustic processor, and returned in a new direct buffer. The acoustic-state and equalizer-gain
 * suppliers are polled on every read, so their changes apply from the next chunk. Closing the
 * wrapper closes the decoding stream and its file.
 */
package com.lanladex.codexs_text_mod.client.sound;

import com.lanladex.codexs_text_mod.jukebox.JukeboxEqualizerSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.function.Supplier;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.DecoderException;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

import net.minecraft.client.sounds.AudioStream;

public final class LocalFileAudioStream implements AudioStream {
    /**
     * Chosen by file extension alone in the constructor; all format queries and reads go through
     * it.
     */
    private final AudioStream delegate;
    private final Supplier<LocalJukeboxAcoustics.AcousticState> acousticState;
    private final PcmAcousticProcessor processor;
    private final Supplier<int[]> equalizerGains;
    private final PcmEqualizerProcessor equalizerProcessor;

    public LocalFileAudioStream(File file) throws Exception {
        this(file, LocalJukeboxAcoustics.AcousticState::silent);
    }

    public LocalFileAudioStream(File file, Supplier<LocalJukeboxAcoustics.AcousticState> acousticState) throws Exception {
        this(file, acousticState, JukeboxEqualizerSettings::defaults);
    }

    public LocalFileAudioStream(
            File file,
            Supplier<LocalJukeboxAcoustics.AcousticState> acousticState,
            Supplier<int[]> equalizerGains
    ) throws Exception {
        // A file named .mp3 that holds other data fails in the Mp3Stream constructor, not in Java
        // Sound.
        this.delegate = isMp3(file) ? new Mp3Stream(file) : new JavaSoundStream(file);
        this.acousticState = acousticState;
        this.equalizerGains = equalizerGains;
        // A null processor means its stage is skipped; each is built only when its canProcess
        // accepts the decoded format.
        this.processor = PcmAcousticProcessor.canProcess(this.delegate.getFormat()) ? new PcmAcousticProcessor(this.delegate.getFormat()) : null;
        this.equalizerProcessor = PcmEqualizerProcessor.canProcess(this.delegate.getFormat())
                ? new PcmEqualizerProcessor(this.delegate.getFormat(), equalizerGains.get())
                : null;
    }

    @Override
    public AudioFormat getFormat() {
        return this.delegate.getFormat();
    }

    @Override
    public ByteBuffer read(int size) throws IOException {
        ByteBuffer buffer = this.delegate.read(size);
        // Both stages run only when the acoustic processor exists, so the equalizer never runs
        // alone. An empty buffer at end of stream is returned as it is.
        if (this.processor != null && buffer.hasRemaining()) {
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            if (this.equalizerProcessor != null) {
                // Gains are re-read on every chunk so that live equalizer changes are heard
                // without reopening the stream.
                this.equalizerProcessor.setGains(this.equalizerGains.get());
                this.equalizerProcessor.process(bytes, 0, bytes.length);
            }
            // The equalizer runs first, so the acoustic stage works on already-equalized samples.
            this.processor.process(bytes, 0, bytes.length, this.acousticState.get());
            // The flip sets the position to 0 and the limit to the processed length, ready for the
            // caller to read.
            ByteBuffer processed = ByteBuffer.allocateDirect(bytes.length);
            processed.put(bytes);
            processed.flip();
            return processed;
        }
        return buffer;
    }

    @Override
    public void close() throws IOException {
        this.delegate.close();
    }

    private static boolean isMp3(File file) {
        return file.getName().toLowerCase(Locale.ROOT).endsWith(".mp3");
    }

    private static final class JavaSoundStream implements AudioStream {
        private final AudioInputStream stream;
        private final AudioFormat format;

        private JavaSoundStream(File file) throws Exception {
            AudioInputStream input = AudioSystem.getAudioInputStream(file);
            try {
                this.stream = toPcm(input);
            } catch (RuntimeException exception) {
                input.close();
                throw exception;
            }
            this.format = this.stream.getFormat();
        }

        @Override
        public AudioFormat getFormat() {
            return this.format;
        }

        @Override
        public ByteBuffer read(int size) throws IOException {
            // A negative size is treated as zero.
            byte[] bytes = new byte[Math.max(0, size)];
            int read = this.stream.read(bytes, 0, bytes.length);
            // Java Sound returns -1 at end of stream; here that and a zero-byte read both become
            // an empty buffer.
            if (read <= 0) {
                return ByteBuffer.allocateDirect(0);
            }
            ByteBuffer buffer = ByteBuffer.allocateDirect(read);
            buffer.put(bytes, 0, read);
            buffer.flip();
            return buffer;
        }

        @Override
        public void close() throws IOException {
            this.stream.close();
        }

        private static AudioInputStream toPcm(AudioInputStream input) {
            AudioFormat sourceFormat = input.getFormat();
            // Audio that is already 16-bit signed little-endian is used as is. Anything else is
            // converted: for example, 8-bit stereo at 44100 Hz becomes 4-byte frames at 44100
            // frames per second.
            if (AudioFormat.Encoding.PCM_SIGNED.equals(sourceFormat.getEncoding())
                    && sourceFormat.getSampleSizeInBits() == 16
                    && !sourceFormat.isBigEndian()) {
                return input;
            }

            AudioFormat targetFormat = new AudioFormat(
                    AudioFormat.Encoding.PCM_SIGNED,
                    sourceFormat.getSampleRate(),
                    16,
                    sourceFormat.getChannels(),
                    sourceFormat.getChannels() * 2,
                    sourceFormat.getSampleRate(),
                    false
            );
            return AudioSystem.getAudioInputStream(targetFormat, input);
        }
    }

    private static final class Mp3Stream implements AudioStream {
        private final InputStream input;
        private final Bitstream bitstream;
        private final Decoder decoder = new Decoder();
        private final AudioFormat format;
        /**
         * Decoded bytes of the current frame not yet handed out, with pendingOffset as the index
         * of the next byte; null after the last frame.
         */
        private byte[] pendingFrame;
        private int pendingOffset;

        private Mp3Stream(File file) throws Exception {
            this.input = new FileInputStream(file);
            this.bitstream = new Bitstream(this.input);
            DecodedFrame firstFrame;
            try {
                // The first frame is decoded eagerly to learn the sample rate and channel count,
                // and it is kept as pending so its audio is still returned.
                firstFrame = this.decodeNextFrame();
                if (firstFrame == null) {
                    throw new IOException("MP3 file contains no decodable frames: " + file);
                }
            } catch (Throwable exception) {
                this.input.close();
                throw exception;
            }

            this.pendingFrame = firstFrame.bytes();
            // Every later frame is written under this format, whatever its own rate or channel
            // count.
            this.format = new AudioFormat(
                    AudioFormat.Encoding.PCM_SIGNED,
                    firstFrame.sampleRate(),
                    16,
                    firstFrame.channels(),
                    firstFrame.channels() * 2,
                    firstFrame.sampleRate(),
                    false
            );
        }

        @Override
        public AudioFormat getFormat() {
            return this.format;
        }

        @Override
        public ByteBuffer read(int size) throws IOException {
            // Fills the buffer from pending bytes, decoding a new frame each time the current one
            // runs out, and stops early at end of stream, so the result can be shorter than size
            // or empty. With size 4096 and a 4608-byte frame, the first call returns 4096 bytes
            // and leaves 512 pending.
            ByteBuffer buffer = ByteBuffer.allocateDirect(Math.max(0, size));
            try {
                while (buffer.hasRemaining()) {
                    // A false result means the frame is used up, possibly having just filled the
                    // buffer exactly; the next frame is then decoded and kept pending while the
                    // loop exits on a full buffer.
                    if (!this.writePending(buffer)) {
                        DecodedFrame frame = this.decodeNextFrame();
                        this.pendingFrame = frame == null ? null : frame.bytes();
                        this.pendingOffset = 0;
                        if (this.pendingFrame == null) {
                            break;
                        }
                    }
                }
            } catch (BitstreamException | DecoderException exception) {
                throw new IOException("Failed to decode MP3 frame", exception);
            }
            // The flip limits the readable range to the bytes actually written.
            buffer.flip();
            return buffer;
        }

        @Override
        public void close() throws IOException {
            // The finally block closes the file even when closing the bitstream fails.
            try {
                this.bitstream.close();
            } catch (BitstreamException exception) {
                throw new IOException("Failed to close MP3 bitstream", exception);
            } finally {
                this.input.close();
            }
        }

        private boolean writePending(ByteBuffer buffer) {
            if (this.pendingFrame == null || this.pendingOffset >= this.pendingFrame.length) {
                return false;
            }

            int byteCount = Math.min(buffer.remaining(), this.pendingFrame.length - this.pendingOffset);
            buffer.put(this.pendingFrame, this.pendingOffset, byteCount);
            this.pendingOffset += byteCount;
            return this.pendingOffset < this.pendingFrame.length;
        }

        /**
         * Returns null when the bitstream has no further header, which read treats as end of
         * stream.
         */
        private DecodedFrame decodeNextFrame() throws BitstreamException, DecoderException {
            Header header = this.bitstream.readFrame();
            if (header == null) {
                return null;
            }

            try {
                // The cast assumes the decoder's output is a SampleBuffer.
                SampleBuffer sampleBuffer = (SampleBuffer) this.decoder.decodeFrame(header, this.bitstream);
                return new DecodedFrame(
                        copySamples(sampleBuffer),
                        sampleBuffer.getSampleFrequency(),
                        sampleBuffer.getChannelCount()
                );
            } finally {
                // The frame is closed even when decoding throws, so the bitstream can move on to
                // the next header.
                this.bitstream.closeFrame();
            }
        }

        // Converts decoded 16-bit samples to little-endian PCM bytes.
        private static byte[] copySamples(SampleBuffer sampleBuffer) {
            short[] samples = sampleBuffer.getBuffer();
            int sampleCount = sampleBuffer.getBufferLength();
            // Each sample takes two bytes, low byte first. For example, sample -2 (0xFFFE) becomes
            // 0xFE then 0xFF.
            byte[] target = new byte[sampleCount * 2];
            int targetIndex = 0;
            for (int i = 0; i < sampleCount; i++) {
                short sample = samples[i];
                target[targetIndex++] = (byte) (sample & 0xFF);
                target[targetIndex++] = (byte) ((sample >>> 8) & 0xFF);
            }
            return target;
        }

        private record DecodedFrame(byte[] bytes, int sampleRate, int channels) {
        }
    }
}
