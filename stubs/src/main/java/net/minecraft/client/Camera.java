// Stand-in for the camera (mixin target): at the entity's eyes with its rotation, backed off when detached.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private Vec3 forwards = new Vec3(0, 0, 1);
    private Vec3 up = new Vec3(0, 1, 0);
    private Vec3 right = new Vec3(-1, 0, 0);

    public void setup(BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
        // The game interpolates the eye position by partialTick; this ignores it.
        position = entity.getEyePosition();
        float yRot = entity.getYRot();
        float xRot = entity.getXRot();
        if (detached && thirdPersonReverse) {
            yRot += 180.0F;
            xRot = -xRot;
        }
        forwards = Vec3.directionFromRotation(xRot, yRot);
        right = forwards.cross(new Vec3(0, 1, 0)).normalize();
        up = right.cross(forwards);
        if (detached) {
            // Always the full 4 blocks; the game shortens it when blocks are in the way.
            move(-4.0F, 0.0F, 0.0F);
        }
    }

    /** Moves along the camera's own axes. */
    protected void move(float forward, float upward, float rightward) {
        position = position.add(forwards.scale(forward)).add(up.scale(upward)).add(right.scale(rightward));
    }

    public Vec3 getPosition() {
        return position;
    }
}
