// Stand-in for Minecraft's SoundManager: plays each sound's stream into a WAV file, one tick at a time.
package net.minecraft.client.sounds;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.Options;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.neoforged.fml.loading.FMLPaths;
import standin.WavWriter;

public class SoundManager {
    private final Options options;
    private final Map<SoundInstance, Playing> playing = new LinkedHashMap<>();
    private int counter;

    public SoundManager(Options options) {
        this.options = options;
    }

    public void play(SoundInstance sound) {
        // Like the real engine, a sound whose stream fails to open is dropped without a word.
        AudioStream stream = sound.getStream(null, null, false).exceptionally(error -> null).join();
        if (stream == null) {
            return;
        }
        String name = "native-" + ++counter + "-" + sound.getLocation().getPath() + ".wav";
        playing.put(sound, new Playing(stream, new WavWriter(FMLPaths.GAMEDIR.get().resolve("sound-out").resolve(name), stream.getFormat())));
    }

    public void stop(SoundInstance sound) {
        Playing stopped = playing.remove(sound);
        if (stopped != null) {
            stopped.close();
        }
    }

    public void tick(boolean paused) {
        if (paused) {
            return;
        }
        for (SoundInstance sound : List.copyOf(playing.keySet())) {
            if (sound instanceof TickableSoundInstance tickable) {
                tickable.tick();
                if (tickable.isStopped()) {
                    stop(sound);
                    continue;
                }
            }
            Playing current = playing.get(sound);
            AudioFormat format = current.stream().getFormat();
            // One tick of audio, a twentieth of a second: 44100 Hz with 4-byte frames gives 2205 ×
            // 4 = 8820 bytes.
            byte[] bytes = new byte[(int) format.getSampleRate() / 20 * format.getFrameSize()];
            int filled = current.fill(bytes);
            float volume = sound.getVolume() * options.getSoundSourceVolume(SoundSource.MASTER)
                    * options.getSoundSourceVolume(sound.getSource());
            // The x coordinate, clamped to -1..1, serves as pan; Minecraft places sounds in 3D
            // instead.
            float pan = (float) Math.max(-1.0D, Math.min(1.0D, sound.getX()));
            current.wav().write(bytes, filled, Math.max(0.0F, Math.min(1.0F, volume)), pan);
            if (filled < bytes.length) {
                stop(sound);
            }
        }
    }

    private record Playing(AudioStream stream, WavWriter wav) {
        // Reads until bytes is full or the stream gives nothing several times in a row (its end,
        // as some decoders give nothing now and then), or a read error.
        int fill(byte[] bytes) {
            int filled = 0;
            try {
                for (int empty = 0; filled < bytes.length && empty < 8; ) {
                    ByteBuffer chunk = stream.read(bytes.length - filled);
                    empty = chunk.hasRemaining() ? 0 : empty + 1;
                    int count = chunk.remaining();
                    chunk.get(bytes, filled, count);
                    filled += count;
                }
            } catch (IOException e) {
                System.err.println("Sound stream failed: " + e);
            }
            return filled;
        }

        void close() {
            wav.close();
            try {
                stream.close();
            } catch (IOException ignored) {
                // Nothing is left to do with a stream that fails to close.
            }
        }
    }
}
