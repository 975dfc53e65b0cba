// Stand-in for a ray to clip against blocks.
package net.minecraft.world.level;

import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

public record ClipContext(Vec3 getFrom, Vec3 getTo, Block block, Fluid fluid, CollisionContext context) {
    public enum Block {
        COLLIDER,
        OUTLINE
    }

    public enum Fluid {
        NONE,
        ANY
    }
}
