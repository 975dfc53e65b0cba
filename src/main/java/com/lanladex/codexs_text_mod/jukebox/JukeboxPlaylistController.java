/*
 * Drives a jukebox playlist held in an item handler. The start, previous, next and mode-toggle
 * methods each choose a slot index and pass it to playIndex, which puts one copy of that disc into
 * the jukebox and records the index and the playing flag through the access object. tick makes the
 * same choice by mode once the jukebox's song player goes idle. The index helpers return -1 when
 * no slot fits, and playIndex treats that as a stop. All shared state lives in the access object:
 * the current index, the playing flag, the mode and the playlist itself.
 */
package com.lanladex.codexs_text_mod.jukebox;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.neoforged.neoforge.items.ItemStackHandler;

public final class JukeboxPlaylistController {
	private JukeboxPlaylistController() {
	}

	public static void start(Level level, JukeboxBlockEntity jukebox, JukeboxPlaylistAccess access, @Nullable Player player) {
		int index = access.codexsTextMod$getCurrentIndex();
		// A stored index that is past the end, or that points at a slot emptied since it was set,
		// falls back to the first filled slot. If no slot is filled, firstDisc gives -1 and
		// playIndex stops playback.
		if (index < 0 || index >= access.codexsTextMod$getPlaylist().getSlots()
			|| access.codexsTextMod$getPlaylist().getStackInSlot(index).isEmpty()) {
			index = firstDisc(access.codexsTextMod$getPlaylist());
		}

		playIndex(level, jukebox, access, index, player);
	}

	public static void stop(Level level, JukeboxBlockEntity jukebox, JukeboxPlaylistAccess access) {
		access.codexsTextMod$setPlaylistPlaying(false);
		jukebox.setTheItem(ItemStack.EMPTY);
	}

	public static void previous(Level level, JukeboxBlockEntity jukebox, JukeboxPlaylistAccess access, @Nullable Player player) {
		int index = previousDisc(access.codexsTextMod$getPlaylist(), access.codexsTextMod$getCurrentIndex());
		playIndex(level, jukebox, access, index, player);
	}

	public static void next(Level level, JukeboxBlockEntity jukebox, JukeboxPlaylistAccess access, @Nullable Player player) {
		// Wrapping happens only in LOOP_ALL. In every other mode, next on the last disc yields -1,
		// which stops playback and empties the jukebox.
		int index = nextDisc(access.codexsTextMod$getPlaylist(), access.codexsTextMod$getCurrentIndex(), access.codexsTextMod$getPlaylistMode() == JukeboxPlaylistMode.LOOP_ALL);
		playIndex(level, jukebox, access, index, player);
	}

	public static void toggleMode(Level level, JukeboxBlockEntity jukebox, JukeboxPlaylistAccess access, @Nullable Player player) {
		JukeboxPlaylistMode mode = access.codexsTextMod$getPlaylistMode().next();
		access.codexsTextMod$setPlaylistMode(mode);

		// Entering SHUFFLE reorders the playlist slots themselves and restarts from the new first
		// disc, so the player sees the now-playing message instead of the mode message.
		if (mode == JukeboxPlaylistMode.SHUFFLE) {
			shuffleDiscs(level, access.codexsTextMod$getPlaylist());
			playIndex(level, jukebox, access, firstDisc(access.codexsTextMod$getPlaylist()), player);
		} else if (player != null) {
			player.displayClientMessage(Component.translatable("message.codexs_text_mod.jukebox_mode", mode.displayName()), true);
		}
	}

	public static void tick(Level level, JukeboxBlockEntity jukebox, JukeboxPlaylistAccess access) {
		// Nothing happens while the playlist is stopped or a song is still sounding, so advancing
		// only takes place on ticks after the song player has gone idle.
		if (!access.codexsTextMod$isPlaylistPlaying() || jukebox.getSongPlayer().isPlaying()) {
			return;
		}

		int current = access.codexsTextMod$getCurrentIndex();
		ItemStack currentStack = stackAt(access.codexsTextMod$getPlaylist(), current);
		// A current disc whose custom name is an absolute local path is not advanced past by this
		// method.
		if (LocalJukeboxPath.fromDiscName(currentStack).isPresent()) {
			return;
		}

		switch (access.codexsTextMod$getPlaylistMode()) {
			// A null player sends the now-playing message to everyone nearby rather than to one
			// player.
			case SINGLE_LOOP -> playIndex(level, jukebox, access, current, null);
			case LOOP_ALL -> {
				int next = nextDisc(access.codexsTextMod$getPlaylist(), current, true);
				playIndex(level, jukebox, access, next, null);
			}
			// These modes stop at the end. With discs in slots 0 and 3 and current 3, nextDisc
			// returns -1, so only the flag is cleared and the last disc stays in the jukebox.
			case ORDER, SHUFFLE -> {
				int next = nextDisc(access.codexsTextMod$getPlaylist(), current, false);
				if (next >= 0) {
					playIndex(level, jukebox, access, next, null);
				} else {
					access.codexsTextMod$setPlaylistPlaying(false);
				}
			}
		}
	}

	/**
	 * An empty slot or an out-of-range index, -1 included, clears the flag and empties the
	 * jukebox. Otherwise only a one-item copy goes into the jukebox, and the playlist slot keeps
	 * its stack.
	 */
	private static void playIndex(Level level, JukeboxBlockEntity jukebox, JukeboxPlaylistAccess access, int index, @Nullable Player player) {
		ItemStack stack = stackAt(access.codexsTextMod$getPlaylist(), index);
		if (stack.isEmpty()) {
			access.codexsTextMod$setPlaylistPlaying(false);
			jukebox.setTheItem(ItemStack.EMPTY);
			return;
		}

		access.codexsTextMod$setCurrentIndex(index);
		access.codexsTextMod$setPlaylistPlaying(true);
		jukebox.setTheItem(stack.copyWithCount(1));
		showNowPlaying(level, jukebox.getBlockPos(), stack, player);
	}

	/**
	 * When a player is given, only that player sees the action-bar message. Otherwise every server
	 * player within 64 blocks of the jukebox sees it, because the squared distance is compared
	 * with 4096.
	 */
	private static void showNowPlaying(Level level, BlockPos pos, ItemStack stack, @Nullable Player player) {
		Component message = Component.translatable("message.codexs_text_mod.now_playing", stack.getHoverName());
		if (player != null) {
			player.displayClientMessage(message, true);
			return;
		}

		for (Player nearby : level.players()) {
			if (nearby instanceof ServerPlayer && nearby.blockPosition().distSqr(pos) <= 64.0 * 64.0) {
				nearby.displayClientMessage(message, true);
			}
		}
	}

	/**
	 * A bounds-checked read: -1 or any index past the end gives EMPTY instead of throwing.
	 */
	public static ItemStack stackAt(ItemStackHandler handler, int index) {
		return index >= 0 && index < handler.getSlots() ? handler.getStackInSlot(index) : ItemStack.EMPTY;
	}

	public static int firstDisc(ItemStackHandler handler) {
		for (int i = 0; i < handler.getSlots(); i++) {
			if (!handler.getStackInSlot(i).isEmpty()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Walks backwards with wraparound, checking each slot once and ending on current itself.
	 * Example with 8 slots, discs at 0 and 5, and current 0: it checks 7, then 6, then 5, and
	 * returns 5. A negative current behaves like 0, so the last slot is checked first.
	 */
	public static int previousDisc(ItemStackHandler handler, int current) {
		if (handler.getSlots() == 0) {
			return -1;
		}

		int start = current < 0 ? 0 : current;
		for (int step = 1; step <= handler.getSlots(); step++) {
			int index = Math.floorMod(start - step, handler.getSlots());
			if (!handler.getStackInSlot(index).isEmpty()) {
				return index;
			}
		}
		return -1;
	}

	/**
	 * Scans forward after current. With wrap it then scans from 0 through current inclusive, so a
	 * lone disc at current plays again. Example with discs at 2 and 6 and current 6: wrap gives 2,
	 * and without wrap the result is -1. A negative current starts at 0, and the wrap loop then
	 * never runs.
	 */
	public static int nextDisc(ItemStackHandler handler, int current, boolean wrap) {
		int start = current < 0 ? -1 : current;
		for (int i = start + 1; i < handler.getSlots(); i++) {
			if (!handler.getStackInSlot(i).isEmpty()) {
				return i;
			}
		}

		if (wrap) {
			for (int i = 0; i <= start && i < handler.getSlots(); i++) {
				if (!handler.getStackInSlot(i).isEmpty()) {
					return i;
				}
			}
		}

		return -1;
	}

	/**
	 * Copies every filled stack out, clears all slots, shuffles the list with the level's random
	 * in a Fisher–Yates pass, and writes the discs back from slot 0. Afterwards the discs fill a
	 * contiguous prefix and any gaps move to the end.
	 */
	public static void shuffleDiscs(Level level, ItemStackHandler handler) {
		List<ItemStack> discs = new ArrayList<>();
		for (int i = 0; i < handler.getSlots(); i++) {
			ItemStack stack = handler.getStackInSlot(i);
			if (!stack.isEmpty()) {
				discs.add(stack.copy());
			}
			handler.setStackInSlot(i, ItemStack.EMPTY);
		}

		for (int i = discs.size() - 1; i > 0; i--) {
			int swap = level.random.nextInt(i + 1);
			ItemStack current = discs.get(i);
			discs.set(i, discs.get(swap));
			discs.set(swap, current);
		}

		for (int i = 0; i < discs.size() && i < handler.getSlots(); i++) {
			handler.setStackInSlot(i, discs.get(i));
		}
	}
}
