// Stand-in for NeoForge's render-level-stage event: the stage, the camera and the pose stack.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.neoforged.bus.api.Event;

public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final Camera camera;
    /**
     * A new, empty pose stack for each event, not the renderer's stack as in NeoForge.
     */
    private final PoseStack poseStack = new PoseStack();

    public RenderLevelStageEvent(Stage stage, Camera camera) {
        this.stage = stage;
        this.camera = camera;
    }

    public Stage getStage() {
        return stage;
    }

    public Camera getCamera() {
        return camera;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    public enum Stage {
        AFTER_SKY,
        AFTER_BLOCK_ENTITIES,
        AFTER_PARTICLES
    }
}
