// Stand-in for a jukebox's song player: plays a song and ends it after its length.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.world.level.LevelAccessor;

public class JukeboxSongPlayer {
    private Holder<JukeboxSong> song;
    private long ticksSinceSongStarted;

    /**
     * The level is ignored: the song is only recorded, where the game also sends its play event to
     * the level.
     */
    public void play(LevelAccessor level, Holder<JukeboxSong> song) {
        this.song = song;
        this.ticksSinceSongStarted = 0;
    }

    public void setSongWithoutPlaying(Holder<JukeboxSong> song, long ticksSinceSongStarted) {
        this.song = song;
        this.ticksSinceSongStarted = ticksSinceSongStarted;
    }

    public long getTicksSinceSongStarted() {
        return ticksSinceSongStarted;
    }

    public void stop() {
        song = null;
    }

    public boolean isPlaying() {
        return song != null;
    }

    public void tick() {
        if (song != null && ++ticksSinceSongStarted > song.value().lengthInTicks()) {
            stop();
        }
    }
}
