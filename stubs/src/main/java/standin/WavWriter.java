// Stand-in for the sound output's file: a 16-bit stereo WAV writer that both outputs use.
package standin;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.sound.sampled.AudioFormat;

/**
 * Takes 16-bit signed little-endian PCM, mono or stereo, and writes it as a 16-bit stereo WAV at the
 * same rate, scaled by a gain and panned. close() puts the sizes in the header.
 */
public final class WavWriter {
    private final RandomAccessFile file;
    private final int channels;
    private final int sampleRate;
    private int dataBytes;

    public WavWriter(Path path, AudioFormat format) {
        channels = format.getChannels();
        sampleRate = (int) format.getSampleRate();
        try {
            Files.createDirectories(path.getParent());
            file = new RandomAccessFile(path.toFile(), "rw");
            file.setLength(0);
            writeHeader();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes the first length bytes of pcm; pan goes from -1 (left only) to 1 (right only). */
    public void write(byte[] pcm, int length, float gain, float pan) {
        ByteBuffer in = ByteBuffer.wrap(pcm, 0, length).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer out = ByteBuffer.allocate(length / channels * 2).order(ByteOrder.LITTLE_ENDIAN);
        float left = gain * Math.min(1.0F, 1.0F - pan);
        float right = gain * Math.min(1.0F, 1.0F + pan);
        while (in.remaining() >= channels * 2) {
            short l = in.getShort();
            short r = channels == 2 ? in.getShort() : l;
            out.putShort(clip(l * left)).putShort(clip(r * right));
        }
        try {
            file.write(out.array(), 0, out.position());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        dataBytes += out.position();
    }

    public void close() {
        try {
            writeHeader();
            file.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void writeHeader() throws IOException {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataBytes)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 2).putInt(sampleRate).putInt(sampleRate * 4)
                .putShort((short) 4).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataBytes);
        file.seek(0);
        file.write(header.array());
        file.seek(file.length());
    }

    private static short clip(float sample) {
        return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(sample)));
    }
}
