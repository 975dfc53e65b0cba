// Stand-in for the sound card: a Java Sound mixer whose lines play into WAV files, paced by client ticks.
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.BooleanControl;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

import net.neoforged.fml.loading.FMLPaths;

/**
 * The mixer provider (registered as a service) and its one mixer. Its lines take 16-bit signed
 * little-endian PCM and write what they play to {@code <game dir>/sound-out/line-<n>.wav}.
 */
public final class SoundDevice extends MixerProvider {
    private static final List<DeviceLine> LINES = new CopyOnWriteArrayList<>();
    private static final AtomicInteger COUNTER = new AtomicInteger();
    private static final Mixer MIXER = new DeviceMixer();
    // How long a tick waits for a line's writer to bring the data of that tick.
    private static final long WAIT_MILLIS = 1000;

    /** Makes AudioSystem.getSourceDataLine hand out this device's lines. */
    public static void install() {
        System.setProperty("javax.sound.sampled.SourceDataLine", SoundDevice.class.getName());
    }

    /** Every open, started line plays a tick (1/20 s) of what was written to it. */
    public static void tick() {
        // Unlike a real device, which plays on in real time, these lines advance only when tick is
        // called, and each call takes up to a twentieth of a second of frames from each line.
        LINES.forEach(DeviceLine::play);
    }

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {MIXER.getMixerInfo()};
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (info == null || info == MIXER.getMixerInfo()) {
            return MIXER;
        }
        throw new IllegalArgumentException("Not this provider's mixer: " + info);
    }

    private static final class DeviceMixer implements Mixer {
        private final Mixer.Info info = new Mixer.Info("Stand-in sound device", "standin", "Plays into WAV files", "1") {
        };

        @Override
        public Mixer.Info getMixerInfo() {
            return info;
        }

        @Override
        public Line.Info[] getSourceLineInfo() {
            return new Line.Info[] {new Line.Info(SourceDataLine.class)};
        }

        @Override
        public Line.Info[] getTargetLineInfo() {
            return new Line.Info[0];
        }

        @Override
        public Line.Info[] getSourceLineInfo(Line.Info lineInfo) {
            return isLineSupported(lineInfo) ? getSourceLineInfo() : new Line.Info[0];
        }

        @Override
        public Line.Info[] getTargetLineInfo(Line.Info lineInfo) {
            return new Line.Info[0];
        }

        @Override
        public boolean isLineSupported(Line.Info lineInfo) {
            return lineInfo.getLineClass().isAssignableFrom(SourceDataLine.class);
        }

        @Override
        public Line getLine(Line.Info lineInfo) {
            if (!isLineSupported(lineInfo)) {
                throw new IllegalArgumentException("Only source data lines: " + lineInfo);
            }
            return new DeviceLine();
        }

        @Override
        public int getMaxLines(Line.Info lineInfo) {
            return AudioSystem.NOT_SPECIFIED;
        }

        @Override
        public Line[] getSourceLines() {
            return LINES.toArray(new Line[0]);
        }

        @Override
        public Line[] getTargetLines() {
            return new Line[0];
        }

        @Override
        public void synchronize(Line[] lines, boolean maintainSync) {
            throw new IllegalArgumentException("No synchronization");
        }

        @Override
        public void unsynchronize(Line[] lines) {
            throw new IllegalArgumentException("No synchronization");
        }

        @Override
        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
            return false;
        }

        @Override
        public Line.Info getLineInfo() {
            return new Line.Info(Mixer.class);
        }

        @Override
        public void open() {
        }

        @Override
        public void close() {
        }

        @Override
        public boolean isOpen() {
            // This mixer reports itself open even before open is called, and its open and close do
            // nothing, whereas a Java Sound mixer stays closed until it is opened.
            return true;
        }

        @Override
        public Control[] getControls() {
            return new Control[0];
        }

        @Override
        public boolean isControlSupported(Control.Type control) {
            return false;
        }

        @Override
        public Control getControl(Control.Type control) {
            throw new IllegalArgumentException("Unsupported control type: " + control);
        }

        @Override
        public void addLineListener(LineListener listener) {
        }

        @Override
        public void removeLineListener(LineListener listener) {
        }
    }

    /**
     * write blocks while the buffer is full; each host tick takes a tick of frames from it, applies
     * gain, pan and mute as they are at that moment, and writes them to the WAV file.
     */
    private static final class DeviceLine implements SourceDataLine {
        private final FloatControl gain = new FloatControl(FloatControl.Type.MASTER_GAIN, -80.0F, 6.0F, 0.01F, -1, 0.0F, "dB") {
        };
        private final FloatControl pan = new FloatControl(FloatControl.Type.PAN, -1.0F, 1.0F, 0.01F, -1, 0.0F, "") {
        };
        private final BooleanControl mute = new BooleanControl(BooleanControl.Type.MUTE, false) {
        };
        private AudioFormat format = new AudioFormat(44100.0F, 16, 2, true, false);
        private byte[] buffer = new byte[0];
        private int count;
        private long frames;
        private boolean open;
        private boolean running;
        private boolean draining;
        // Counts stop, flush and close: a blocked write gives up when it changes.
        private int interruptions;
        private WavWriter wav;

        @Override
        public synchronized void open(AudioFormat format, int bufferSize) {
            this.format = format;
            buffer = new byte[bufferSize - bufferSize % format.getFrameSize()];
            count = 0;
            wav = new WavWriter(FMLPaths.GAMEDIR.get().resolve("sound-out").resolve("line-" + COUNTER.incrementAndGet() + ".wav"), format);
            open = true;
            LINES.add(this);
        }

        @Override
        public void open(AudioFormat format) {
            open(format, (int) format.getSampleRate() / 2 * format.getFrameSize());
        }

        @Override
        public void open() {
            open(format);
        }

        @Override
        public synchronized int write(byte[] bytes, int offset, int length) {
            // This write does not check that length is a whole number of frames or that it is not
            // negative, whereas SourceDataLine.write throws IllegalArgumentException in both
            // cases.
            int written = 0;
            int seen = interruptions;
            while (written < length && open && seen == interruptions) {
                int n = Math.min(length - written, buffer.length - count);
                if (n == 0) {
                    waitFor(0);
                    continue;
                }
                System.arraycopy(bytes, offset + written, buffer, count, n);
                count += n;
                written += n;
                notifyAll();
            }
            return written;
        }

        private synchronized void play() {
            int wanted = (int) format.getSampleRate() / 20 * format.getFrameSize();
            long deadline = System.currentTimeMillis() + WAIT_MILLIS;
            while (wanted > 0 && running) {
                if (count == 0) {
                    long left = deadline - System.currentTimeMillis();
                    if (draining || left <= 0) {
                        return;
                    }
                    waitFor(left);
                    continue;
                }
                int n = Math.min(wanted, count);
                float volume = mute.getValue() ? 0.0F : (float) Math.pow(10.0D, gain.getValue() / 20.0D);
                wav.write(buffer, n, volume, pan.getValue());
                System.arraycopy(buffer, n, buffer, 0, count - n);
                count -= n;
                wanted -= n;
                frames += n / format.getFrameSize();
                notifyAll();
            }
        }

        @Override
        public synchronized void drain() {
            draining = true;
            notifyAll();
            while (count > 0 && running && open) {
                waitFor(0);
            }
            draining = false;
        }

        @Override
        public synchronized void flush() {
            count = 0;
            interruptions++;
            notifyAll();
        }

        @Override
        public synchronized void start() {
            running = true;
            notifyAll();
        }

        @Override
        public synchronized void stop() {
            running = false;
            interruptions++;
            notifyAll();
        }

        @Override
        public synchronized void close() {
            if (!open) {
                return;
            }
            open = false;
            running = false;
            interruptions++;
            LINES.remove(this);
            wav.close();
            notifyAll();
        }

        private void waitFor(long millis) {
            try {
                wait(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException("Interrupted while waiting on a sound line", e);
            }
        }

        @Override
        public synchronized boolean isRunning() {
            return running;
        }

        @Override
        public synchronized boolean isActive() {
            return running && count > 0;
        }

        @Override
        public synchronized boolean isOpen() {
            return open;
        }

        @Override
        public synchronized AudioFormat getFormat() {
            return format;
        }

        @Override
        public synchronized int getBufferSize() {
            return buffer.length;
        }

        @Override
        public synchronized int available() {
            return buffer.length - count;
        }

        @Override
        public synchronized int getFramePosition() {
            return (int) frames;
        }

        @Override
        public synchronized long getLongFramePosition() {
            return frames;
        }

        @Override
        public synchronized long getMicrosecondPosition() {
            return (long) (frames * 1_000_000.0D / format.getSampleRate());
        }

        @Override
        public float getLevel() {
            return AudioSystem.NOT_SPECIFIED;
        }

        @Override
        public Line.Info getLineInfo() {
            return new DataLine.Info(SourceDataLine.class, format);
        }

        @Override
        public Control[] getControls() {
            return new Control[] {gain, pan, mute};
        }

        @Override
        public boolean isControlSupported(Control.Type control) {
            for (Control each : getControls()) {
                if (each.getType() == control) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public Control getControl(Control.Type control) {
            for (Control each : getControls()) {
                if (each.getType() == control) {
                    return each;
                }
            }
            throw new IllegalArgumentException("Unsupported control type: " + control);
        }

        @Override
        public void addLineListener(LineListener listener) {
        }

        @Override
        public void removeLineListener(LineListener listener) {
        }
    }
}
