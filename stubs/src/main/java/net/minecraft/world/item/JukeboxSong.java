// Stand-in for a jukebox song: its id and length.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public record JukeboxSong(ResourceLocation id, float lengthInSeconds) {
    public int lengthInTicks() {
        return (int) Math.ceil(lengthInSeconds * 20.0F);
    }
}
