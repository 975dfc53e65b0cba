package com.lanladex.codexs_text_mod.jukebox;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.Optional;
import java.util.regex.Pattern;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class LocalJukeboxPath {
	private static final Pattern WINDOWS_DRIVE_PATH = Pattern.compile("^[A-Za-z]:[\\\\/].+");

	private LocalJukeboxPath() {
	}

	public static Optional<String> fromDiscName(ItemStack stack) {
		Component customName = stack.get(DataComponents.CUSTOM_NAME);
		if (customName == null) {
			return Optional.empty();
		}

		String path = stripWrappingQuotes(customName.getString().trim());
		if (path.isBlank() || !looksLikeAbsolutePath(path)) {
			return Optional.empty();
		}

		return Optional.of(path);
	}

	public static boolean looksLikeAbsolutePath(String value) {
		// A value such as C:\Music\a.ogg matches the drive pattern even on systems where Path.of
		// would not treat it as absolute.
		if (value.startsWith("file:///") || value.startsWith("\\\\") || value.startsWith("//") || WINDOWS_DRIVE_PATH.matcher(value).matches()) {
			return true;
		}

		try {
			return Path.of(value).isAbsolute();
		} catch (InvalidPathException ignored) {
			return false;
		}
	}

	private static String stripWrappingQuotes(String value) {
		if (value.length() >= 2) {
			char first = value.charAt(0);
			char last = value.charAt(value.length() - 1);
			// "/x.ogg" in double quotes becomes /x.ogg. Mismatched quotes, or a string of length
			// one, are left unchanged.
			if ((first == '"' && last == '"') || (first == '\'' && last == '\'')) {
				return value.substring(1, value.length() - 1).trim();
			}
		}
		return value;
	}
}
