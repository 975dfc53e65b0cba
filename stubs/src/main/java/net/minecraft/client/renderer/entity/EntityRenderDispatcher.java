// Stand-in for the entity renderer: only the hitbox flag (F3+B).
package net.minecraft.client.renderer.entity;

public class EntityRenderDispatcher {
    private boolean renderHitBoxes;

    public boolean shouldRenderHitBoxes() {
        return renderHitBoxes;
    }

    public void setRenderHitBoxes(boolean renderHitBoxes) {
        this.renderHitBoxes = renderHitBoxes;
    }
}
