// Stand-in for Minecraft's BufferBuilder (not the real one): counts the vertices it is given; a kept builder also stores position and colour for painting.
package com.mojang.blaze3d.vertex;

import java.nio.*;
import java.util.Arrays;

public class BufferBuilder implements VertexConsumer {
    public final VertexFormat format; public final VertexFormat.Mode mode;
    /** Vertices received so far. */
    public long vertices;
    /** When kept: x, y, z and rgb (as float bits) of each vertex since the last clear(). */
    public float[] data; public int stored;
    public BufferBuilder(VertexFormat format, VertexFormat.Mode mode, boolean keep) { this.format = format; this.mode = mode; if (keep) data = new float[256]; }

    public void m_5954_(float x, float y, float z, float red, float green, float blue, float alpha, float u, float v, int overlay, int light, float normalX, float normalY, float normalZ) {
        // Alpha, uv, overlay, light and normal are dropped here; Minecraft's builder writes every
        // element of its format.
        vertices++; if (data != null) keep(x, y, z, (int) (red * 255) << 16 | (int) (green * 255) << 8 | (int) (blue * 255));
    }
    /** Forge's bulk upload: pre-encoded vertices in this builder's format, read from position to limit (the buffer is not moved). */
    public void putBulkData(ByteBuffer buffer) {
        int size = format.size, n = buffer.remaining() / size; vertices += n; if (data == null) return;
        ByteBuffer b = buffer.duplicate().order(ByteOrder.nativeOrder());
        for (int i = buffer.position(), k = 0; k < n; k++, i += size) keep(b.getFloat(i), b.getFloat(i + 4), b.getFloat(i + 8), (b.get(i + 12) & 255) << 16 | (b.get(i + 13) & 255) << 8 | b.get(i + 14) & 255);
    }
    private void keep(float x, float y, float z, int rgb) {
        if (stored + 4 > data.length) data = Arrays.copyOf(data, data.length * 2);
        data[stored++] = x; data[stored++] = y; data[stored++] = z; data[stored++] = Float.intBitsToFloat(rgb);
    }
    public void clear() { stored = 0; }
}
