// Stand-in for the game options: all volumes at 1, and the camera perspective.
package net.minecraft.client;

import net.minecraft.sounds.SoundSource;

public class Options {
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public float getSoundSourceVolume(SoundSource source) {
        return 1.0F;
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }
}
