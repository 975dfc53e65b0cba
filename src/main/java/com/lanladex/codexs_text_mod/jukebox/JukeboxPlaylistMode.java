/*
 * Playback modes for the jukebox playlist, each with a translation key for its shown name. next
 * cycles through them in declaration order, so SHUFFLE wraps back to ORDER, and reordering the
 * constants changes the toggle cycle.
 */
package com.lanladex.codexs_text_mod.jukebox;

import net.minecraft.network.chat.Component;

public enum JukeboxPlaylistMode {
	ORDER("jukebox.codexs_text_mod.mode.order"),
	SINGLE_LOOP("jukebox.codexs_text_mod.mode.single_loop"),
	LOOP_ALL("jukebox.codexs_text_mod.mode.loop_all"),
	SHUFFLE("jukebox.codexs_text_mod.mode.shuffle");

	private final String translationKey;

	JukeboxPlaylistMode(String translationKey) {
		this.translationKey = translationKey;
	}

	public Component displayName() {
		return Component.translatable(translationKey);
	}

	public JukeboxPlaylistMode next() {
		JukeboxPlaylistMode[] values = values();
		return values[(ordinal() + 1) % values.length];
	}
}
