// Stand-in for Minecraft's Sound (an entry of sounds.json): only named in SoundInstance.getStream.
package net.minecraft.client.resources.sounds;

public class Sound {
}
