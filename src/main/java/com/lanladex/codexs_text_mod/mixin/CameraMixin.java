/*
 * Moves the third-person camera sideways and slightly up once vanilla positioning has finished,
 * giving an over-the-shoulder view, and leaves first-person views unchanged.
 */
package com.lanladex.codexs_text_mod.mixin;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
public abstract class CameraMixin {
    /**
     * This goes into the right argument of move, and its sign is flipped when the view is
     * reversed.
     */
    private static final float SHOULDER_X_OFFSET = -0.85F;
    private static final float SHOULDER_Y_OFFSET = 0.1F;

    @Shadow
    protected abstract void move(float forward, float up, float right);

    @Inject(method = "setup", at = @At("TAIL"))
    private void codexsTextMod$applyOverShoulderOffset(
            BlockGetter level,
            Entity entity,
            boolean detached,
            boolean thirdPersonReverse,
            float partialTick,
            CallbackInfo ci
    ) {
        // This runs at the tail of setup, so vanilla's own camera placement is complete before the
        // offset is added.
        if (!detached) {
            return;
        }

        // Example: normal third person calls move(0, 0.1, -0.85) and front-facing third person
        // calls move(0, 0.1, 0.85), which mirrors the side.
        float shoulderOffset = thirdPersonReverse ? -SHOULDER_X_OFFSET : SHOULDER_X_OFFSET;
        move(0.0F, SHOULDER_Y_OFFSET, shoulderOffset);
    }
}
