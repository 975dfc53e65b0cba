package com.lanladex.codexs_text_mod.client.sound;

import com.lanladex.codexs_text_mod.CodexsTextMod;
import com.lanladex.codexs_text_mod.client.LocalJukeboxAudio;
import com.lanladex.codexs_text_mod.jukebox.JukeboxEqualizerSettings;
import com.lanladex.codexs_text_mod.registry.ModSounds;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.CompletableFuture;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;

/**
 * A local file played by Minecraft's sound engine, which applies volume and pan; the stream applies
 * the equalizer and the room. Not looping: the sound ends with the file.
 */
public final class NativeLocalJukeboxSound extends AbstractTickableSoundInstance {
    private final BlockPos pos;
    private final String dimension;
    private final File file;
    /**
     * Written by tick and read by the stream through its supplier; volatile so each read sees the
     * latest tick. Silent until the first tick.
     */
    private volatile LocalJukeboxAcoustics.AcousticState acousticState = LocalJukeboxAcoustics.AcousticState.silent();
    private volatile int[] equalizerGains;
    /**
     * Empty reads in a row; any read with data resets it to 0.
     */
    private int emptyReads;

    public NativeLocalJukeboxSound(BlockPos pos, String dimension, File file, int[] gains) {
        super(ModSounds.LOCAL_JUKEBOX.get(), SoundSource.RECORDS, SoundInstance.createUnseededRandom());
        this.pos = pos;
        this.dimension = dimension;
        this.file = file;
        this.equalizerGains = JukeboxEqualizerSettings.sanitized(gains);
        // No distance attenuation: loudness comes only from the volume that tick sets.
        this.attenuation = SoundInstance.Attenuation.NONE;
        // Relative: the position is measured from the listener, so x alone sets the pan.
        this.relative = true;
    }

    @Override
    public void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        // Leaving the world or changing dimension ends the sound.
        if (minecraft.level == null || !minecraft.level.dimension().location().toString().equals(dimension)) {
            stop();
            return;
        }
        LocalJukeboxAcoustics.AcousticState state = LocalJukeboxAcoustics.compute(pos);
        this.acousticState = state;
        this.volume = state.volume();
        // y and z stay 0: a relative sound at x = pan sits left or right of the listener.
        this.x = state.pan();
    }

    public void setEqualizerGains(int[] gains) {
        // Sanitized as in the constructor; the stream picks the new gains up on its next read.
        this.equalizerGains = JukeboxEqualizerSettings.sanitized(gains);
    }

    public void requestStop() {
        stop();
    }

    // NeoForge's hook: the engine streams the file instead of a resource. Some decoders give no
    // bytes now and then, so several empty reads in a row are the end of the file.
    @Override
    public CompletableFuture<AudioStream> getStream(SoundBufferLibrary soundBuffers, Sound sound, boolean looping) {
        AudioStream stream;
        try {
            // The suppliers hand the stream the latest acoustic state and gains on every read.
            stream = new LocalFileAudioStream(file, () -> acousticState, () -> equalizerGains);
        } catch (Exception ex) {
            // If the file cannot be opened, the failure is logged and the player is told. The
            // instance is stopped and the engine gets a failed future.
            CodexsTextMod.LOGGER.warn("Failed to open local jukebox audio: {}", file, ex);
            LocalJukeboxAudio.showCannotPlay(file);
            stop();
            return CompletableFuture.failedFuture(ex);
        }
        return CompletableFuture.completedFuture(new AudioStream() {
            @Override
            public AudioFormat getFormat() {
                return stream.getFormat();
            }

            @Override
            public ByteBuffer read(int size) throws IOException {
                ByteBuffer buffer = stream.read(size);
                emptyReads = buffer.hasRemaining() ? 0 : emptyReads + 1;
                // After 8 empty reads in a row the sound stops.
                if (emptyReads >= 8) {
                    stop();
                }
                return buffer;
            }

            @Override
            public void close() throws IOException {
                stream.close();
            }
        });
    }
}
