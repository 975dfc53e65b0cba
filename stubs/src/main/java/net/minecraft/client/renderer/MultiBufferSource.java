// Stand-in for the buffer source; its line buffer counts the vertices it is given.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource, VertexConsumer {
        public int vertices;
        public int drawnVertices;

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return this;
        }

        /** Draws the batch: what was given so far counts as drawn. */
        public void endBatch(RenderType type) {
            // Counts vertices of every type; Minecraft's endBatch(type) draws only that type's
            // buffer.
            drawnVertices += vertices;
            vertices = 0;
        }

        @Override
        public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
            vertices++;
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
            return this;
        }
    }
}
