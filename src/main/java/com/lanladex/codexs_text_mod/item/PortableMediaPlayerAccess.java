/*
 * Lets playlist logic written for the jukebox interface drive a handheld item. The fields cache
 * the decoded custom data. The playlist handler reloads before each slot read and saves on each
 * slot change, and every setter writes all five keys back together. The cache is keyed by the
 * CustomData object's identity, so the tag is decoded again only after the stack's component has
 * been replaced.
 */
package com.lanladex.codexs_text_mod.item;

import com.lanladex.codexs_text_mod.jukebox.JukeboxEqualizerSettings;
import com.lanladex.codexs_text_mod.jukebox.JukeboxPlaylistAccess;
import com.lanladex.codexs_text_mod.jukebox.JukeboxPlaylistMenu;
import com.lanladex.codexs_text_mod.jukebox.JukeboxPlaylistMode;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The playlist state of one portable media player, kept in the stack's custom data: read here and
 * again when the menu's slots are read after another access changed it, written back after every change.
 */
public class PortableMediaPlayerAccess implements JukeboxPlaylistAccess {
    /**
     * Keys inside the stack's custom data; renaming one makes existing stacks read that value as
     * its default.
     */
    private static final String PLAYLIST_TAG = "Playlist";
    private static final String CURRENT_INDEX_TAG = "CurrentIndex";
    private static final String PLAYING_TAG = "Playing";
    private static final String MODE_TAG = "Mode";
    private static final String EQ_TAG = "Equalizer";

    private final ItemStack stack;
    private final HolderLookup.Provider registries;
    /**
     * Each slot holds one item, and only items with the jukebox-playable component are accepted.
     */
    private final ItemStackHandler playlist = new ItemStackHandler(JukeboxPlaylistMenu.PLAYLIST_SLOTS) {
        @Override
        public int getSlotLimit(int slot) {
            return 1;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return stack.has(DataComponents.JUKEBOX_PLAYABLE);
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            // Reloading first lets a change made through another access to the same stack show up;
            // it costs little when the data object is unchanged.
            load();
            return super.getStackInSlot(slot);
        }

        @Override
        protected void onContentsChanged(int slot) {
            // Every insert or extract writes the full state back to the stack.
            save();
        }
    };
    private int currentIndex;
    private boolean playing;
    private JukeboxPlaylistMode mode;
    private int[] gains;
    /**
     * The custom data last read or written here, compared by reference in load.
     */
    private CustomData loaded;

    public PortableMediaPlayerAccess(ItemStack stack, HolderLookup.Provider registries) {
        this.stack = stack;
        this.registries = registries;
        load();
    }

    private void load() {
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // A reference check: after save this holds the stack's current object, so reading back our
        // own write is skipped.
        if (data == loaded) {
            return;
        }
        loaded = data;
        // Absent keys read as 0, false, "", an empty array and an empty compound.
        CompoundTag tag = data.copyTag();
        // An absent index reads as -1, meaning no disc chosen, while a stored 0 means the first
        // slot.
        currentIndex = tag.contains(CURRENT_INDEX_TAG) ? tag.getInt(CURRENT_INDEX_TAG) : -1;
        playing = tag.getBoolean(PLAYING_TAG);
        try {
            // An unknown name, or the empty string of an absent key, throws, and ORDER is used
            // instead.
            mode = JukeboxPlaylistMode.valueOf(tag.getString(MODE_TAG));
        } catch (IllegalArgumentException ignored) {
            mode = JukeboxPlaylistMode.ORDER;
        }
        // The stored array, which is empty when the key is absent, goes through sanitized before
        // use.
        gains = JukeboxEqualizerSettings.sanitized(tag.getIntArray(EQ_TAG));
        playlist.deserializeNBT(registries, tag.getCompound(PLAYLIST_TAG));
    }

    @Override
    public ItemStackHandler codexsTextMod$getPlaylist() {
        return playlist;
    }

    @Override
    public int codexsTextMod$getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public void codexsTextMod$setCurrentIndex(int index) {
        currentIndex = index;
        save();
    }

    @Override
    public boolean codexsTextMod$isPlaylistPlaying() {
        return playing;
    }

    @Override
    public void codexsTextMod$setPlaylistPlaying(boolean playing) {
        this.playing = playing;
        save();
    }

    @Override
    public JukeboxPlaylistMode codexsTextMod$getPlaylistMode() {
        return mode;
    }

    @Override
    public void codexsTextMod$setPlaylistMode(JukeboxPlaylistMode mode) {
        // A null mode is stored as ORDER, so save never calls name() on null.
        this.mode = mode == null ? JukeboxPlaylistMode.ORDER : mode;
        save();
    }

    @Override
    public int[] codexsTextMod$getEqualizerGains() {
        // A copy is returned, so callers cannot change the cached gains without a save.
        return gains.clone();
    }

    @Override
    public void codexsTextMod$setEqualizerGain(int band, int gainTenths) {
        // An out-of-range band is ignored and nothing is saved.
        if (band >= 0 && band < gains.length) {
            gains[band] = JukeboxEqualizerSettings.clampGain(gainTenths);
            save();
        }
    }

    // Updates only these keys, so the Bluetooth link beside them is kept.
    private void save() {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.put(PLAYLIST_TAG, playlist.serializeNBT(registries));
            tag.putInt(CURRENT_INDEX_TAG, currentIndex);
            tag.putBoolean(PLAYING_TAG, playing);
            tag.putString(MODE_TAG, mode.name());
            tag.putIntArray(EQ_TAG, gains);
        });
        // Records the new object, so the next load sees a match and skips decoding.
        loaded = stack.get(DataComponents.CUSTOM_DATA);
    }
}
