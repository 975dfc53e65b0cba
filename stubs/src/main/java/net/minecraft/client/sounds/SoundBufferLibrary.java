// Stand-in for Minecraft's SoundBufferLibrary: only named in SoundInstance.getStream.
package net.minecraft.client.sounds;

public class SoundBufferLibrary {
}
