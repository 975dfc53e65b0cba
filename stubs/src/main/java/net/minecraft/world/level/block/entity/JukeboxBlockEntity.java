// Stand-in for the jukebox block entity (mixin target): holds a disc and plays its song.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.JukeboxPlayable;
import net.minecraft.world.item.JukeboxSongPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class JukeboxBlockEntity extends BlockEntity {
    private ItemStack item = ItemStack.EMPTY;
    private final JukeboxSongPlayer jukeboxSongPlayer = new JukeboxSongPlayer();

    public JukeboxBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public JukeboxSongPlayer getSongPlayer() {
        return jukeboxSongPlayer;
    }

    public ItemStack getTheItem() {
        return item;
    }

    public void setTheItem(ItemStack item) {
        this.item = item;
        JukeboxPlayable playable = item.get(DataComponents.JUKEBOX_PLAYABLE);
        if (!item.isEmpty() && playable != null) {
            jukeboxSongPlayer.play(level, playable.song());
        } else {
            jukeboxSongPlayer.stop();
        }
        setChanged();
    }

    /** Ejects the disc as a dropped item above the jukebox. */
    public void popOutTheItem() {
        // Minecraft skips this on the client or when the slot is empty, and it scatters the drop
        // randomly. This version always spawns the item entity at the block's centre, 1.0 above
        // it.
        ItemEntity drop = EntityType.ITEM.create(level);
        drop.setItem(item.copy());
        drop.setPos(worldPosition.getX() + 0.5, worldPosition.getY() + 1.0, worldPosition.getZ() + 0.5);
        level.addFreshEntity(drop);
        setTheItem(ItemStack.EMPTY);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        item = tag.contains("RecordItem") ? ItemStack.parseOptional(registries, tag.getCompound("RecordItem")) : ItemStack.EMPTY;
        JukeboxPlayable playable = item.get(DataComponents.JUKEBOX_PLAYABLE);
        if (playable != null && tag.contains("ticks_since_song_started")) {
            jukeboxSongPlayer.setSongWithoutPlaying(playable.song(), tag.getInt("ticks_since_song_started"));
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        if (!item.isEmpty()) {
            tag.put("RecordItem", item.save(registries));
        }
        if (jukeboxSongPlayer.isPlaying()) {
            tag.putInt("ticks_since_song_started", (int) jukeboxSongPlayer.getTicksSinceSongStarted());
        }
    }

    public static void tick(Level level, BlockPos pos, BlockState state, JukeboxBlockEntity jukebox) {
        jukebox.jukeboxSongPlayer.tick();
    }
}
