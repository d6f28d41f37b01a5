// Stand-in for Minecraft's MultiBufferSource (not the real one): one counting BufferBuilder per RenderType, nothing uploaded.
package net.minecraft.client.renderer;

import java.util.*;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);
    public class BufferSource implements MultiBufferSource {
        /** The builders, by render type, in first-use order. */
        public final Map<RenderType, BufferBuilder> buffers = new LinkedHashMap<>();
        private final boolean keep;
        /** keep: the builders also store positions and colours (GuiGraphics paints them). */
        public BufferSource(boolean keep) { this.keep = keep; }
        public VertexConsumer m_6299_(RenderType type) { return buffers.computeIfAbsent(type, t -> new BufferBuilder(t.format, t.mode, keep)); }
        public long vertices() { long n = 0; for (BufferBuilder b : buffers.values()) n += b.vertices; return n; }
    }
}
