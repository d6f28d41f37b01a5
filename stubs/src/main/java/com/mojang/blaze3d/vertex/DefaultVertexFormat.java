// Stand-in for Minecraft's DefaultVertexFormat (not the real one): the entity format, 36 bytes a vertex (position, colour, uv, overlay, light, normal, pad).
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static VertexFormat f_85812_ = new VertexFormat(36);
}
