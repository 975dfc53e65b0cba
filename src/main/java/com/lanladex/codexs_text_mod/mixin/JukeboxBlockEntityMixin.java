/*
 * Adds playlist state to the vanilla jukebox block entity and exposes it through
 * JukeboxPlaylistAccess: disc slots, a current index, a playing flag, a playback mode and per-band
 * equalizer gains. The state is written to and read from the block entity's NBT under the tags
 * below. Setters that change the state mark the block entity changed so that it is saved. On the
 * server tick, control passes to JukeboxPlaylistController, which reads and writes this state
 * through the access interface. When a disc is inserted and its name maps to a local path, it
 * plays through LocalJukeboxBroadcaster instead of the vanilla song player, and switching away
 * from such a disc stops that audio first.
 */
package com.lanladex.codexs_text_mod.mixin;

import com.lanladex.codexs_text_mod.jukebox.JukeboxEqualizerSettings;
import com.lanladex.codexs_text_mod.jukebox.JukeboxPlaylistAccess;
import com.lanladex.codexs_text_mod.jukebox.JukeboxPlaylistController;
import com.lanladex.codexs_text_mod.jukebox.JukeboxPlaylistMenu;
import com.lanladex.codexs_text_mod.jukebox.JukeboxPlaylistMode;
import com.lanladex.codexs_text_mod.jukebox.LocalJukeboxPath;
import com.lanladex.codexs_text_mod.server.LocalJukeboxBroadcaster;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.item.JukeboxSongPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(JukeboxBlockEntity.class)
public abstract class JukeboxBlockEntityMixin implements JukeboxPlaylistAccess {
    /**
     * These are the NBT keys for the added state; renaming any of them makes existing saves load
     * that field with its default.
     */
    @Unique
    private static final String CODEXS_TEXT_MOD_PLAYLIST_TAG = "CodexsTextModPlaylist";
    @Unique
    private static final String CODEXS_TEXT_MOD_CURRENT_INDEX_TAG = "CodexsTextModCurrentIndex";
    @Unique
    private static final String CODEXS_TEXT_MOD_PLAYING_TAG = "CodexsTextModPlaylistPlaying";
    @Unique
    private static final String CODEXS_TEXT_MOD_MODE_TAG = "CodexsTextModPlaylistMode";
    @Unique
    private static final String CODEXS_TEXT_MOD_EQ_TAG = "CodexsTextModEqualizer";

    @Shadow
    private ItemStack item;

    @Unique
    private ItemStackHandler codexsTextMod$playlist;
    /**
     * -1 is the value before any index is set and when a loaded tag lacks one; setCurrentIndex
     * stores whatever it is given without a range check.
     */
    @Unique
    private int codexsTextMod$currentIndex = -1;
    @Unique
    private boolean codexsTextMod$playlistPlaying;
    @Unique
    private JukeboxPlaylistMode codexsTextMod$playlistMode = JukeboxPlaylistMode.ORDER;
    /**
     * Holds one gain per band, in tenths; ensureState replaces a null or wrong-length array with
     * defaults().
     */
    @Unique
    private int[] codexsTextMod$equalizerGains = JukeboxEqualizerSettings.defaults();

    @Inject(method = "<init>", at = @At("TAIL"))
    private void codexsTextMod$initPlaylist(BlockPos pos, BlockState blockState, CallbackInfo ci) {
        // The Mixin library does not merge every field initialiser above into the constructor.
        codexsTextMod$currentIndex = -1;
        // Creates the playlist handler and fills any field still null, so the getters work before
        // any load happens.
        codexsTextMod$ensureState();
    }

    @Inject(method = "setTheItem", at = @At("HEAD"))
    private void codexsTextMod$stopPreviousLocalAudio(ItemStack newItem, CallbackInfo ci) {
        // Only a disc already in the jukebox that maps to a local path can have local audio that
        // needs stopping.
        Optional<String> previousPath = LocalJukeboxPath.fromDiscName(item);
        if (previousPath.isEmpty()) {
            return;
        }

        Optional<String> nextPath = LocalJukeboxPath.fromDiscName(newItem);
        // Inserting a disc with the same local path keeps playback going; a different path, or a
        // disc with no path (an empty Optional, which is unequal), stops it.
        if (previousPath.equals(nextPath)) {
            return;
        }

        Level level = codexsTextMod$self().getLevel();
        // Broadcasting happens only on a server level; on a client level this method does nothing.
        if (level instanceof ServerLevel serverLevel) {
            LocalJukeboxBroadcaster.stop(serverLevel, codexsTextMod$self().getBlockPos());
        }
    }

    /**
     * Replaces only the song-player call inside setTheItem, so the rest of vanilla's insertion
     * logic still runs.
     */
    @Redirect(
            method = "setTheItem",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/item/JukeboxSongPlayer;play(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/core/Holder;)V"))
    private void codexsTextMod$playLocalAudioInstead(
            JukeboxSongPlayer player,
            LevelAccessor levelAccessor,
            Holder<JukeboxSong> song
    ) {
        Optional<String> localPath = LocalJukeboxPath.fromDiscName(item);
        Level level = codexsTextMod$self().getLevel();

        // Local playback needs both a path from the disc name and a server level; if either is
        // missing, the vanilla song plays as usual.
        if (localPath.isPresent() && level instanceof ServerLevel serverLevel) {
            LocalJukeboxBroadcaster.play(serverLevel, codexsTextMod$self().getBlockPos(), localPath.get());
            return;
        }

        player.play(levelAccessor, song);
    }

    @Inject(method = "loadAdditional", at = @At("TAIL"))
    private void codexsTextMod$loadPlaylist(CompoundTag tag, HolderLookup.Provider registries, CallbackInfo ci) {
        // Makes sure the handler exists before data is deserialized into it.
        codexsTextMod$ensureState();

        // If the tag has no saved playlist compound, the handler keeps its current contents
        // instead of being cleared.
        if (tag.contains(CODEXS_TEXT_MOD_PLAYLIST_TAG, Tag.TAG_COMPOUND)) {
            codexsTextMod$playlist.deserializeNBT(registries, tag.getCompound(CODEXS_TEXT_MOD_PLAYLIST_TAG));
        }
        codexsTextMod$currentIndex = tag.contains(CODEXS_TEXT_MOD_CURRENT_INDEX_TAG)
                ? tag.getInt(CODEXS_TEXT_MOD_CURRENT_INDEX_TAG)
                : -1;
        // A missing flag reads as false, so a save without it loads with the playlist stopped.
        codexsTextMod$playlistPlaying = tag.contains(CODEXS_TEXT_MOD_PLAYING_TAG) && tag.getBoolean(CODEXS_TEXT_MOD_PLAYING_TAG);
        // If the mode tag is absent, the current mode is kept; an unknown name makes valueOf
        // throw, and the catch sets ORDER so the load still succeeds.
        if (tag.contains(CODEXS_TEXT_MOD_MODE_TAG)) {
            try {
                codexsTextMod$playlistMode = JukeboxPlaylistMode.valueOf(tag.getString(CODEXS_TEXT_MOD_MODE_TAG));
            } catch (IllegalArgumentException ignored) {
                codexsTextMod$playlistMode = JukeboxPlaylistMode.ORDER;
            }
        }
        if (tag.contains(CODEXS_TEXT_MOD_EQ_TAG)) {
            // Saved gains go through JukeboxEqualizerSettings.sanitized, the same step the network
            // payloads apply to every gains array.
            codexsTextMod$equalizerGains = JukeboxEqualizerSettings.sanitized(tag.getIntArray(CODEXS_TEXT_MOD_EQ_TAG));
        }
    }

    @Inject(method = "saveAdditional", at = @At("TAIL"))
    private void codexsTextMod$savePlaylist(CompoundTag tag, HolderLookup.Provider registries, CallbackInfo ci) {
        // Every added field is written on each save, and the mode is stored by enum name so that
        // loadPlaylist can read it back with valueOf.
        codexsTextMod$ensureState();
        tag.put(CODEXS_TEXT_MOD_PLAYLIST_TAG, codexsTextMod$playlist.serializeNBT(registries));
        tag.putInt(CODEXS_TEXT_MOD_CURRENT_INDEX_TAG, codexsTextMod$currentIndex);
        tag.putBoolean(CODEXS_TEXT_MOD_PLAYING_TAG, codexsTextMod$playlistPlaying);
        tag.putString(CODEXS_TEXT_MOD_MODE_TAG, codexsTextMod$playlistMode.name());
        tag.putIntArray(CODEXS_TEXT_MOD_EQ_TAG, codexsTextMod$equalizerGains);
    }

    /**
     * This method is static because the vanilla tick is static; the block entity arrives as a
     * parameter and is reached through JukeboxPlaylistAccess.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private static void codexsTextMod$tickPlaylist(
            Level level,
            BlockPos pos,
            BlockState state,
            JukeboxBlockEntity jukebox,
            CallbackInfo ci
    ) {
        // Playlist advancement runs only on the server side.
        if (!level.isClientSide && jukebox instanceof JukeboxPlaylistAccess access) {
            JukeboxPlaylistController.tick(level, jukebox, access);
        }
    }

    @Override
    public ItemStackHandler codexsTextMod$getPlaylist() {
        // Each getter calls ensureState first, so callers never receive a null handler, a null
        // mode or a badly sized gains array.
        codexsTextMod$ensureState();
        return codexsTextMod$playlist;
    }

    @Override
    public int codexsTextMod$getCurrentIndex() {
        codexsTextMod$ensureState();
        return codexsTextMod$currentIndex;
    }

    @Override
    public void codexsTextMod$setCurrentIndex(int index) {
        // The index is stored unchecked; setChanged marks the block entity dirty so the new value
        // is saved.
        codexsTextMod$currentIndex = index;
        codexsTextMod$self().setChanged();
    }

    @Override
    public boolean codexsTextMod$isPlaylistPlaying() {
        codexsTextMod$ensureState();
        return codexsTextMod$playlistPlaying;
    }

    @Override
    public void codexsTextMod$setPlaylistPlaying(boolean playing) {
        codexsTextMod$playlistPlaying = playing;
        codexsTextMod$self().setChanged();
    }

    @Override
    public JukeboxPlaylistMode codexsTextMod$getPlaylistMode() {
        codexsTextMod$ensureState();
        return codexsTextMod$playlistMode;
    }

    @Override
    public void codexsTextMod$setPlaylistMode(JukeboxPlaylistMode mode) {
        // A null mode is stored as ORDER, which keeps the field non-null for save, since save
        // writes name().
        codexsTextMod$playlistMode = mode == null ? JukeboxPlaylistMode.ORDER : mode;
        codexsTextMod$self().setChanged();
    }

    @Override
    public int[] codexsTextMod$getEqualizerGains() {
        codexsTextMod$ensureState();
        // The gains are returned through sanitized, the same normalisation applied on load.
        return JukeboxEqualizerSettings.sanitized(codexsTextMod$equalizerGains);
    }

    @Override
    public void codexsTextMod$setEqualizerGain(int band, int gainTenths) {
        // An out-of-range band, such as -1 or BANDS itself, returns here without changing anything
        // or marking the entity changed.
        if (band < 0 || band >= JukeboxEqualizerSettings.BANDS) {
            return;
        }
        // Each value is clamped on its own and written straight into the field array.
        codexsTextMod$equalizerGains[band] = JukeboxEqualizerSettings.clampGain(gainTenths);
        codexsTextMod$self().setChanged();
    }

    /**
     * Replaces fields that are null or the wrong size; it runs on init, on load, on save and at
     * the start of each getter.
     */
    @Unique
    private void codexsTextMod$ensureState() {
        if (codexsTextMod$playlistMode == null) {
            codexsTextMod$playlistMode = JukeboxPlaylistMode.ORDER;
        }
        if (codexsTextMod$equalizerGains == null || codexsTextMod$equalizerGains.length != JukeboxEqualizerSettings.BANDS) {
            codexsTextMod$equalizerGains = JukeboxEqualizerSettings.defaults();
        }
        if (codexsTextMod$playlist == null) {
            codexsTextMod$playlist = codexsTextMod$createPlaylistHandler();
        }
    }

    @Unique
    private ItemStackHandler codexsTextMod$createPlaylistHandler() {
        // The slot count comes from JukeboxPlaylistMenu.PLAYLIST_SLOTS, so the menu and the
        // handler agree on size.
        return new ItemStackHandler(JukeboxPlaylistMenu.PLAYLIST_SLOTS) {
            @Override
            public int getSlotLimit(int slot) {
                // Each slot holds at most one disc.
                return 1;
            }

            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                // Only stacks that carry the jukebox-playable data component are accepted.
                return stack.has(DataComponents.JUKEBOX_PLAYABLE);
            }

            @Override
            protected void onContentsChanged(int slot) {
                // Any change to a slot marks the jukebox dirty so the playlist gets saved.
                codexsTextMod$self().setChanged();
            }
        };
    }

    /**
     * The cast goes through Object because the mixin class is not a JukeboxBlockEntity at compile
     * time, though at runtime it is merged into that class.
     */
    private JukeboxBlockEntity codexsTextMod$self() {
        return (JukeboxBlockEntity) (Object) this;
    }
}
