// Stand-in for Minecraft's VertexFormat (not the real one): just the byte size of one vertex.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public final int size;
    public VertexFormat(int size) { this.size = size; }
    public enum Mode {
        TRIANGLES(3), QUADS(4);
        /** Vertices per primitive. */
        public final int primitive;
        Mode(int primitive) { this.primitive = primitive; }
    }
}
