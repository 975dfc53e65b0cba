/*
 * Plays local audio files on the client, both for jukebox block positions and for a single
 * portable player. Payload handlers start or stop playback. Each jukebox either hands a sound
 * object to the game's sound manager or gets its own daemon thread that decodes the file and
 * writes PCM to a Java Sound line. Each call to tick prunes finished entries, stops Java-streamed
 * audio recorded for another dimension, and pushes acoustic state and category volume into live
 * players. State is shared between the client thread and worker threads through two concurrent
 * maps keyed by block position and one atomic reference for the portable player.
 */
package com.lanladex.codexs_text_mod.client;

import com.lanladex.codexs_text_mod.CodexsTextMod;
import com.lanladex.codexs_text_mod.Config;
import com.lanladex.codexs_text_mod.client.sound.LocalJukeboxAcoustics;
import com.lanladex.codexs_text_mod.client.sound.NativeLocalJukeboxSound;
import com.lanladex.codexs_text_mod.client.sound.PcmAcousticProcessor;
import com.lanladex.codexs_text_mod.client.sound.PcmEqualizerProcessor;
import com.lanladex.codexs_text_mod.jukebox.JukeboxEqualizerSettings;
import com.lanladex.codexs_text_mod.jukebox.LocalJukeboxPath;
import com.lanladex.codexs_text_mod.network.LocalJukeboxEqualizerPayload;
import com.lanladex.codexs_text_mod.network.LocalJukeboxPayload;
import com.lanladex.codexs_text_mod.network.PortableMediaPlayerPayload;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.BooleanControl;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;

public final class LocalJukeboxAudio {
    /**
     * Java Sound playbacks by jukebox position; both the client thread and each worker's exit path
     * remove entries, hence a concurrent map.
     */
    private static final Map<BlockPos, PlayingAudio> JAVA_PLAYING = new ConcurrentHashMap<>();
    /**
     * Sounds given to the game's sound manager; tick drops entries whose sound reports it has
     * stopped.
     */
    private static final Map<BlockPos, NativeLocalJukeboxSound> NATIVE_PLAYING = new ConcurrentHashMap<>();
    /**
     * Chunk size for reads and decoded MP3 frames; the output line buffer is four times this, and
     * copySamples rejects frames over it (8192 bytes hold 4096 16-bit samples).
     */
    private static final int BYTES_PER_BUFFER = 8192;

    /**
     * Holds at most one portable playback; getAndSet on stop and compareAndSet in the worker's
     * exit keep a finishing thread from clearing a newer player.
     */
    private static final AtomicReference<PlayingAudio> PORTABLE_PLAYING = new AtomicReference<>();

    private LocalJukeboxAudio() {
    }

    /**
     * A play request always goes through play, which first stops anything already at that
     * position.
     */
    public static void handle(LocalJukeboxPayload payload) {
        if (payload.play()) {
            play(payload.pos(), payload.dimension(), payload.path(), payload.equalizerGains());
        } else {
            stop(payload.pos());
        }
    }

    /**
     * Both backends are checked, but play removes a position from both maps before adding it to
     * one, so normally at most one matches; an unknown position is a no-op.
     */
    public static void handleEqualizer(LocalJukeboxEqualizerPayload payload) {
        PlayingAudio javaAudio = JAVA_PLAYING.get(payload.pos());
        if (javaAudio != null) {
            javaAudio.setEqualizerGains(payload.gains());
        }
        NativeLocalJukeboxSound nativeSound = NATIVE_PLAYING.get(payload.pos());
        if (nativeSound != null) {
            nativeSound.setEqualizerGains(payload.gains());
        }
    }

    /**
     * Any current portable playback is stopped even for a play request, so only one runs. It uses
     * BlockPos.ZERO only for its thread name and is never put in JAVA_PLAYING, so tick never
     * checks its dimension.
     */
    public static void handlePortable(PortableMediaPlayerPayload payload) {
        stopPortable();
        if (!payload.play()) {
            return;
        }
        Path path = resolvePath(payload.path());
        if (path == null || !path.toFile().isFile()) {
            showStatus("Local audio file not found: " + payload.path());
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        // Empty when no level is loaded; nothing in the portable path compares this value.
        String dimension = minecraft.level == null ? "" : minecraft.level.dimension().location().toString();
        PlayingAudio audio = new PlayingAudio(BlockPos.ZERO, dimension, path.toFile(), payload.equalizerGains());
        PORTABLE_PLAYING.set(audio);
        audio.start();
    }

    /**
     * When the level or player is gone, everything is stopped. Otherwise finished or off-dimension
     * Java playbacks are removed and the rest get fresh acoustics.
     */
    public static void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null) {
            stopAll();
            return;
        }

        NATIVE_PLAYING.entrySet().removeIf(entry -> entry.getValue().isStopped());

        String currentDimension = minecraft.level.dimension().location().toString();
        // Master volume times record volume, e.g. 0.5 × 0.8 = 0.4; setAcoustics then multiplies
        // this by the per-position acoustic volume.
        float categoryVolume = minecraft.options.getSoundSourceVolume(SoundSource.MASTER)
                * minecraft.options.getSoundSourceVolume(SoundSource.RECORDS);

        // An explicit iterator allows removal while looping; the concurrent map's iterator
        // tolerates workers removing their own entries at the same time.
        Iterator<Map.Entry<BlockPos, PlayingAudio>> iterator = JAVA_PLAYING.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<BlockPos, PlayingAudio> entry = iterator.next();
            PlayingAudio audio = entry.getValue();
            if (!audio.isRunning()) {
                iterator.remove();
                continue;
            }

            if (!audio.dimension.equals(currentDimension)) {
                audio.stop();
                iterator.remove();
                continue;
            }

            // Acoustics are recomputed for every live position on each tick from its block
            // position.
            LocalJukeboxAcoustics.AcousticState acoustic = LocalJukeboxAcoustics.compute(entry.getKey());
            audio.setAcoustics(acoustic, categoryVolume);
        }

        // The portable player is held by the listener: centred, with no distance or room.
        PlayingAudio portable = PORTABLE_PLAYING.get();
        if (portable != null) {
            portable.setAcoustics(new LocalJukeboxAcoustics.AcousticState(1.0F, 0.0F, 0.0D, 0,
                    Config.localJukeboxHearingRange(), 1.0F, 0.0F, 0.0F, 0.12F), categoryVolume);
        }
    }

    /**
     * Each entry is stopped before the maps are cleared so every line and native sound gets a stop
     * request.
     */
    public static void stopAll() {
        JAVA_PLAYING.values().forEach(PlayingAudio::stop);
        JAVA_PLAYING.clear();
        NATIVE_PLAYING.values().forEach(LocalJukeboxAudio::stopNativeSound);
        NATIVE_PLAYING.clear();
        stopPortable();
    }

    private static void stopPortable() {
        PlayingAudio previous = PORTABLE_PLAYING.getAndSet(null);
        if (previous != null) {
            previous.stop();
        }
    }

    /**
     * Returns a new set merging both maps, so callers get a snapshot that later playback changes
     * do not alter.
     */
    public static Set<BlockPos> activeJukeboxPositions() {
        Set<BlockPos> positions = new HashSet<>();
        positions.addAll(JAVA_PLAYING.keySet());
        positions.addAll(NATIVE_PLAYING.keySet());
        return positions;
    }

    /**
     * The backend is chosen from config at play time; changing the setting later does not move
     * playbacks that are already running.
     */
    private static void play(BlockPos pos, String dimension, String pathText, int[] equalizerGains) {
        stop(pos);
        Path path = resolvePath(pathText);
        if (path == null || !path.toFile().isFile()) {
            showStatus("Local audio file not found: " + pathText);
            return;
        }

        if (Config.localJukeboxAudioRenderMode() == Config.AudioRenderMode.NATIVE_SOUND_SYSTEM) {
            NativeLocalJukeboxSound sound = new NativeLocalJukeboxSound(pos, dimension, path.toFile(), equalizerGains);
            NATIVE_PLAYING.put(pos, sound);
            Minecraft.getInstance().getSoundManager().play(sound);
        } else {
            PlayingAudio audio = new PlayingAudio(pos, dimension, path.toFile(), equalizerGains);
            JAVA_PLAYING.put(pos, audio);
            audio.start();
        }
    }

    /**
     * Clears the position from both maps, so a position that was started under the other render
     * mode is also stopped.
     */
    private static void stop(BlockPos pos) {
        PlayingAudio previousJava = JAVA_PLAYING.remove(pos);
        if (previousJava != null) {
            previousJava.stop();
        }
        NativeLocalJukeboxSound previousNative = NATIVE_PLAYING.remove(pos);
        stopNativeSound(previousNative);
    }

    /**
     * The stop is requested on the sound object and also sent to the sound manager; a null sound
     * is ignored.
     */
    private static void stopNativeSound(NativeLocalJukeboxSound sound) {
        if (sound == null) {
            return;
        }
        sound.requestStop();
        Minecraft.getInstance().getSoundManager().stop(sound);
    }

    private static Path resolvePath(String pathText) {
        if (pathText == null || pathText.isBlank() || !LocalJukeboxPath.looksLikeAbsolutePath(pathText)) {
            return null;
        }
        try {
            if (pathText.startsWith("file:///")) {
                return Path.of(URI.create(pathText));
            }
            return Path.of(pathText);
        } catch (IllegalArgumentException ex) {
            CodexsTextMod.LOGGER.warn("Invalid local jukebox audio path: {}", pathText, ex);
            return null;
        }
    }

    public static void showCannotPlay(File file) {
        showStatus("Cannot play local audio: " + file.getName());
    }

    /**
     * Shown on the action bar when a player exists and always logged as a warning.
     */
    private static void showStatus(String message) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null) {
            minecraft.player.displayClientMessage(Component.literal(message), true);
        }
        CodexsTextMod.LOGGER.warn(message);
    }

    /**
     * One playback with its own worker thread. The volatile fields are written by the client
     * thread through setAcoustics, setEqualizerGains and stop, and read by the worker. The two
     * processors are only set and used from the worker, in openLine and processAcoustics.
     */
    private static final class PlayingAudio implements Runnable {
        private final BlockPos pos;
        private final String dimension;
        private final File file;
        /**
         * Cleared by stop or when run ends; the decode loops check it once per chunk or frame.
         */
        private volatile boolean running = true;
        private volatile SourceDataLine line;
        private volatile float requestedVolume = 1.0F;
        private volatile float requestedPan = 0.0F;
        private volatile LocalJukeboxAcoustics.AcousticState acousticState = LocalJukeboxAcoustics.AcousticState.silent();
        private volatile int[] equalizerGains;
        private PcmAcousticProcessor acousticProcessor;
        private PcmEqualizerProcessor equalizerProcessor;

        private PlayingAudio(BlockPos pos, String dimension, File file, int[] equalizerGains) {
            this.pos = pos;
            this.dimension = dimension;
            this.file = file;
            this.equalizerGains = JukeboxEqualizerSettings.sanitized(equalizerGains);
        }

        /**
         * A daemon thread, so an unfinished playback does not keep the JVM running at exit.
         */
        private void start() {
            Thread thread = new Thread(this, "Local Jukebox " + pos.toShortString());
            thread.setDaemon(true);
            thread.start();
        }

        /**
         * MP3 is decoded with the javazoom decoder, and other formats go through Java Sound. Any
         * failure is logged and shown to the player. The finally block closes the line, clears
         * running and removes this instance only if it is still the mapped one, so a newer
         * playback at the same position or a newer portable player stays registered.
         */
        @Override
        public void run() {
            try {
                if (isMp3(file)) {
                    playMp3();
                } else {
                    playJavaSoundFile();
                }
            } catch (Exception ex) {
                CodexsTextMod.LOGGER.warn("Failed to play local jukebox audio: {}", file, ex);
                showCannotPlay(file);
            } finally {
                SourceDataLine dataLine = line;
                if (dataLine != null) {
                    dataLine.stop();
                    dataLine.close();
                }
                running = false;
                JAVA_PLAYING.remove(pos, this);
                PORTABLE_PLAYING.compareAndSet(this, null);
            }
        }

        /**
         * Converts to signed PCM if needed, then reads, processes and writes one chunk at a time.
         * Drain runs only after natural end, so a stopped playback exits without waiting for
         * queued audio.
         */
        private void playJavaSoundFile() throws Exception {
            try (AudioInputStream input = AudioSystem.getAudioInputStream(file);
                 AudioInputStream pcmInput = toPcm(input)) {
                AudioFormat format = pcmInput.getFormat();
                SourceDataLine dataLine = openLine(format);
                byte[] buffer = new byte[BYTES_PER_BUFFER];
                int read;
                while (running && (read = pcmInput.read(buffer, 0, buffer.length)) != -1) {
                    processAcoustics(buffer, read);
                    dataLine.write(buffer, 0, read);
                }
                if (running) {
                    dataLine.drain();
                }
            }
        }

        /**
         * The line is opened lazily from the first decoded frame's rate and channel count as
         * 16-bit signed little-endian PCM, and it is not reopened for later frames. closeFrame is
         * called after each frame so the bitstream moves to the next one.
         */
        private void playMp3() throws Exception {
            try (InputStream input = new FileInputStream(file)) {
                Bitstream bitstream = new Bitstream(input);
                Decoder decoder = new Decoder();
                SourceDataLine dataLine = null;
                byte[] pcmBytes = new byte[BYTES_PER_BUFFER];

                try {
                    Header header;
                    while (running && (header = bitstream.readFrame()) != null) {
                        SampleBuffer sampleBuffer = (SampleBuffer) decoder.decodeFrame(header, bitstream);
                        if (dataLine == null) {
                            AudioFormat format = new AudioFormat(
                                    AudioFormat.Encoding.PCM_SIGNED,
                                    sampleBuffer.getSampleFrequency(),
                                    16,
                                    sampleBuffer.getChannelCount(),
                                    sampleBuffer.getChannelCount() * 2,
                                    sampleBuffer.getSampleFrequency(),
                                    false
                            );
                            dataLine = openLine(format);
                        }

                        int byteCount = copySamples(sampleBuffer, pcmBytes);
                        processAcoustics(pcmBytes, byteCount);
                        dataLine.write(pcmBytes, 0, byteCount);
                        bitstream.closeFrame();
                    }
                    if (dataLine != null && running) {
                        dataLine.drain();
                    }
                } finally {
                    bitstream.close();
                }
            }
        }

        private boolean isRunning() {
            return running;
        }

        /**
         * Called on the client thread. For example, a category volume of 0.4 and an acoustic
         * volume of 1.5 give 0.6, and 4.0 clamps to 1.0. The state is picked up by the worker on
         * its next chunk, while volume and pan go straight to the line if it is open.
         */
        private void setAcoustics(LocalJukeboxAcoustics.AcousticState acoustic, float categoryVolume) {
            this.acousticState = acoustic;
            this.requestedVolume = Mth.clamp(categoryVolume * acoustic.volume(), 0.0F, 1.0F);
            this.requestedPan = Mth.clamp(acoustic.pan(), -1.0F, 1.0F);
            SourceDataLine dataLine = line;
            if (dataLine != null) {
                applyVolume(dataLine, requestedVolume);
                applyPan(dataLine, requestedPan);
            }
        }

        /**
         * Flush discards queued audio so it does not keep playing out of the line buffer; closing
         * the line is left to the worker's finally block.
         */
        private void stop() {
            running = false;
            SourceDataLine dataLine = line;
            if (dataLine != null) {
                dataLine.flush();
                dataLine.stop();
            }
        }

        /**
         * Input already PCM_SIGNED passes through unchanged, whatever its bit depth or byte order.
         * Anything else is converted to 16-bit little-endian at the same rate and channels, e.g.
         * stereo gives 4-byte frames.
         */
        private static AudioInputStream toPcm(AudioInputStream input) {
            AudioFormat sourceFormat = input.getFormat();
            if (AudioFormat.Encoding.PCM_SIGNED.equals(sourceFormat.getEncoding())) {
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

        /**
         * Opens a 32768-byte (4 × 8192) buffer. Each processor is built for this format or left
         * null if it cannot handle it. Volume and pan are applied before start, so the first
         * samples already use the latest requested values.
         */
        private SourceDataLine openLine(AudioFormat format) throws Exception {
            SourceDataLine dataLine = AudioSystem.getSourceDataLine(format);
            dataLine.open(format, BYTES_PER_BUFFER * 4);
            this.line = dataLine;
            this.acousticProcessor = PcmAcousticProcessor.canProcess(format) ? new PcmAcousticProcessor(format) : null;
            this.equalizerProcessor = PcmEqualizerProcessor.canProcess(format)
                    ? new PcmEqualizerProcessor(format, equalizerGains) : null;
            applyVolume(dataLine, requestedVolume);
            applyPan(dataLine, requestedPan);
            dataLine.start();
            return dataLine;
        }

        /**
         * The equalizer runs only when the acoustic processor exists. It runs first, and gains are
         * re-read on every chunk, so setEqualizerGains takes effect on the next chunk.
         */
        private void processAcoustics(byte[] bytes, int byteCount) {
            PcmAcousticProcessor processor = acousticProcessor;
            if (processor != null) {
                PcmEqualizerProcessor eq = equalizerProcessor;
                if (eq != null) {
                    eq.setGains(equalizerGains);
                    eq.process(bytes, 0, byteCount);
                }
                processor.process(bytes, 0, byteCount, acousticState);
            }
        }

        private void setEqualizerGains(int[] gains) {
            equalizerGains = JukeboxEqualizerSettings.sanitized(gains);
        }

        /**
         * Writes each interleaved sample low byte first to match the little-endian line format,
         * e.g. 0x1234 becomes 0x34 then 0x12.
         */
        private static int copySamples(SampleBuffer sampleBuffer, byte[] target) {
            short[] samples = sampleBuffer.getBuffer();
            int sampleCount = sampleBuffer.getBufferLength();
            int byteCount = sampleCount * 2;
            if (target.length < byteCount) {
                throw new IllegalStateException("MP3 frame buffer too small: " + byteCount);
            }
            int targetIndex = 0;
            for (int i = 0; i < sampleCount; i++) {
                short sample = samples[i];
                target[targetIndex++] = (byte) (sample & 0xFF);
                target[targetIndex++] = (byte) ((sample >>> 8) & 0xFF);
            }
            return byteCount;
        }

        /**
         * Chosen by file extension only, case-insensitively; everything else goes to AudioSystem.
         */
        private static boolean isMp3(File file) {
            return file.getName().toLowerCase(Locale.ROOT).endsWith(".mp3");
        }

        /**
         * Converts linear volume to decibels as 20·log10(v), e.g. 0.5 gives about -6.02 dB. At
         * 0.001 or below the line is muted and gain goes to the minimum. The result is clamped to
         * the control's range, and a line without MASTER_GAIN only gets the mute.
         */
        private static void applyVolume(SourceDataLine dataLine, float volume) {
            setMute(dataLine, volume <= 0.001F);
            if (!dataLine.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
                return;
            }
            var gain = (FloatControl) dataLine.getControl(FloatControl.Type.MASTER_GAIN);
            float decibels = volume <= 0.001F ? gain.getMinimum() : (float) (20.0D * Math.log10(volume));
            gain.setValue(Mth.clamp(decibels, gain.getMinimum(), gain.getMaximum()));
        }

        private static void setMute(SourceDataLine dataLine, boolean muted) {
            if (!dataLine.isControlSupported(BooleanControl.Type.MUTE)) {
                return;
            }
            ((BooleanControl) dataLine.getControl(BooleanControl.Type.MUTE)).setValue(muted);
        }

        /**
         * Uses PAN when the line supports it, otherwise BALANCE, and does nothing if neither is
         * available. The value is clamped to the control's range.
         */
        private static void applyPan(SourceDataLine dataLine, float pan) {
            var panControl = dataLine.isControlSupported(FloatControl.Type.PAN)
                    ? FloatControl.Type.PAN : FloatControl.Type.BALANCE;
            if (!dataLine.isControlSupported(panControl)) {
                return;
            }
            var control = (FloatControl) dataLine.getControl(panControl);
            control.setValue(Mth.clamp(pan, control.getMinimum(), control.getMaximum()));
        }
    }
}
