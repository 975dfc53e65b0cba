/*
 * Accessor view of a jukebox's playlist state: slot handler, current index, playing flag, mode and
 * equalizer gains in tenths of a dB. The tests cast JukeboxBlockEntity to it.
 */
package com.lanladex.codexs_text_mod.jukebox;

import net.neoforged.neoforge.items.ItemStackHandler;

public interface JukeboxPlaylistAccess {
	ItemStackHandler codexsTextMod$getPlaylist();

	int codexsTextMod$getCurrentIndex();

	void codexsTextMod$setCurrentIndex(int index);

	boolean codexsTextMod$isPlaylistPlaying();

	void codexsTextMod$setPlaylistPlaying(boolean playing);

	JukeboxPlaylistMode codexsTextMod$getPlaylistMode();

	void codexsTextMod$setPlaylistMode(JukeboxPlaylistMode mode);

	int[] codexsTextMod$getEqualizerGains();

	void codexsTextMod$setEqualizerGain(int band, int gainTenths);
}
