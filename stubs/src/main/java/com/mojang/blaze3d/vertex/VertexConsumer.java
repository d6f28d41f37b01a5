// Stand-in for Minecraft's VertexConsumer (not the real one): only the full-vertex call the mod makes.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    void m_5954_(float x, float y, float z, float red, float green, float blue, float alpha, float u, float v, int overlay, int light, float normalX, float normalY, float normalZ);
}
