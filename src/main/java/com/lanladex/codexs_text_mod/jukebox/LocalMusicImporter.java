/*
 * Turns audio files in a folder under the config directory into playlist discs. importInto creates
 * the folder if needed and lists the regular files with a supported extension, sorted by name
 * ignoring case. It skips any file whose normalized absolute path already names a disc in the
 * playlist and fills empty slots in order until files or slots run out. Each new disc is a music
 * disc 13 whose custom name is that path, which LocalJukeboxPath reads back. The returned
 * ImportResult is turned into player text by resultMessage.
 */
package com.lanladex.codexs_text_mod.jukebox;

import com.lanladex.codexs_text_mod.CodexsTextMod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.items.ItemStackHandler;

public final class LocalMusicImporter {
	private static final Set<String> SUPPORTED_EXTENSIONS = Set.of(".mp3", ".wav", ".ogg", ".flac", ".aiff", ".aif", ".au");

	private LocalMusicImporter() {
	}

	public static Path musicFolder() {
		return FMLPaths.CONFIGDIR.get().resolve("codexs_text_mod").resolve("local_music").toAbsolutePath().normalize();
	}

	public static void ensureMusicFolderExists() {
		Path folder = musicFolder();
		try {
			// createDirectories succeeds when the folder already exists. A failure is only logged,
			// so the listing below then fails and is reported as a failed import.
			Files.createDirectories(folder);
		} catch (IOException ex) {
			CodexsTextMod.LOGGER.warn("Failed to create local music import folder: {}", folder, ex);
		}
	}

	public static ImportResult importInto(ItemStackHandler playlist) {
		Path folder = musicFolder();
		ensureMusicFolderExists();

		List<Path> files;
		// Lists only the top level of the folder, not subfolders. The try block closes the
		// directory stream.
		try (Stream<Path> stream = Files.list(folder)) {
			files = stream.filter(Files::isRegularFile)
				.filter(LocalMusicImporter::isSupportedAudio)
				.sorted(Comparator.comparing(path -> path.getFileName().toString(), String.CASE_INSENSITIVE_ORDER))
				.toList();
		} catch (IOException ex) {
			CodexsTextMod.LOGGER.warn("Failed to scan local music import folder: {}", folder, ex);
			return new ImportResult(folder, 0, 0, true);
		}

		int imported = 0;
		for (Path file : files) {
			if (containsPath(playlist, file)) {
				continue;
			}

			int slot = firstEmptySlot(playlist);
			if (slot < 0) {
				// A full playlist ends the loop, and the remaining files still count toward
				// totalFiles.
				break;
			}

			playlist.setStackInSlot(slot, createDisc(file));
			imported++;
		}

		// totalFiles includes skipped duplicates. For example, 5 files with 2 already present and
		// 2 free slots give totalFiles 5 and imported 2.
		return new ImportResult(folder, files.size(), imported, false);
	}

	public static Component resultMessage(ImportResult result) {
		// Checks run in order of precedence: scan failure, then empty folder, then nothing new
		// added, then success with a count.
		if (result.failed()) {
			return Component.translatable("message.codexs_text_mod.import_failed", result.folder().toString());
		}
		if (result.totalFiles() == 0) {
			return Component.translatable("message.codexs_text_mod.import_empty", result.folder().toString());
		}
		if (result.imported() == 0) {
			return Component.translatable("message.codexs_text_mod.import_none", result.folder().toString());
		}
		return Component.translatable("message.codexs_text_mod.import_success", result.imported(), result.folder().toString());
	}

	private static ItemStack createDisc(Path file) {
		ItemStack stack = new ItemStack(Items.MUSIC_DISC_13);
		// containsPath compares against this same normalized absolute string, so changing the name
		// format would stop duplicates from being detected.
		stack.set(DataComponents.CUSTOM_NAME, Component.literal(file.toAbsolutePath().normalize().toString()));
		return stack;
	}

	private static boolean containsPath(ItemStackHandler playlist, Path file) {
		String target = file.toAbsolutePath().normalize().toString();
		for (int slot = 0; slot < playlist.getSlots(); slot++) {
			ItemStack stack = playlist.getStackInSlot(slot);
			if (LocalJukeboxPath.fromDiscName(stack).filter(target::equals).isPresent()) {
				return true;
			}
		}
		return false;
	}

	private static int firstEmptySlot(ItemStackHandler playlist) {
		for (int slot = 0; slot < playlist.getSlots(); slot++) {
			if (playlist.getStackInSlot(slot).isEmpty()) {
				return slot;
			}
		}
		return -1;
	}

	private static boolean isSupportedAudio(Path path) {
		String name = path.getFileName().toString().toLowerCase(Locale.ROOT);
		// Matches a suffix of the lower-cased name, so Song.MP3 qualifies.
		return SUPPORTED_EXTENSIONS.stream().anyMatch(name::endsWith);
	}

	public record ImportResult(Path folder, int totalFiles, int imported, boolean failed) {
	}
}
