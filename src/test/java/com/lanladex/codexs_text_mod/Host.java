package com.lanladex.codexs_text_mod;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.FMLPaths;

import standin.Launcher;

/** Test helpers: boots the host once, makes discs, and reads what the sound device wrote. */
final class Host {
    static final Path AUDIO = Path.of("src/test/resources/audio").toAbsolutePath();

    private Host() {
    }

    static void start() throws Exception {
        // Resets the shared client state every test relies on: no screen or container, not
        // sneaking, looking straight ahead, at (0.5, 64, 0.5).
        Launcher.start();
        Minecraft.getInstance().setScreen(null);
        Launcher.localPlayer().closeContainer();
        Launcher.setSneaking(false);
        Launcher.look(0, 0);
        Launcher.moveTo(0.5, 64, 0.5);
    }

    static ItemStack disc(Item item, String name) {
        ItemStack stack = new ItemStack(item);
        // Tests pass an audio file path as the name.
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        return stack;
    }

    static String lastMessage() {
        // Throws if no message has been shown yet.
        return Launcher.MESSAGES.get(Launcher.MESSAGES.size() - 1);
    }

    /** The newest WAV the sound device wrote whose name starts with the prefix ("native-" or "line-"). */
    static Path newestWav(String prefix) throws IOException {
        try (Stream<Path> files = Files.list(FMLPaths.GAMEDIR.get().resolve("sound-out"))) {
            return files.filter(f -> f.getFileName().toString().startsWith(prefix))
                    .max(Comparator.comparingLong(f -> f.toFile().lastModified() * 1000 + f.getFileName().toString().length())).orElseThrow();
        }
    }

    /** The 16-bit stereo samples of a WAV written by the sound device (44-byte header). */
    static short[] samples(Path wav) {
        try {
            ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(wav)).order(ByteOrder.LITTLE_ENDIAN);
            // Skips the 44-byte header at 2 bytes per sample. An odd trailing byte is dropped.
            short[] samples = new short[(bytes.limit() - 44) / 2];
            bytes.position(44).asShortBuffer().get(samples);
            return samples;
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /** Root mean square of the samples in [from, to) as fractions of the length. */
    static double rms(short[] samples, double from, double to) {
        double sum = 0;
        // With 1000 samples, 0.25 to 0.5 covers indices 250 to 499. An empty range returns 0
        // rather than dividing by zero.
        int start = (int) (samples.length * from), end = (int) (samples.length * to);
        for (int i = start; i < end; i++) {
            sum += samples[i] * (double) samples[i];
        }
        return Math.sqrt(sum / Math.max(1, end - start));
    }
}
