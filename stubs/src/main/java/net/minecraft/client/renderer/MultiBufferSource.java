// Stand-in for Minecraft's MultiBufferSource: one buffer per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    record Buffer(RenderType type) implements VertexConsumer {
    }

    class BufferSource implements MultiBufferSource {
        public VertexConsumer getBuffer(RenderType type) { return new Buffer(type); }
        /**
         * Draws nothing here; Minecraft's endBatch flushes the buffered vertices.
         */
        public void endBatch() { }
        public void endBatch(RenderType type) { }
    }
}
