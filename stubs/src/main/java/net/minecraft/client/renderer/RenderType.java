// Stand-in for Minecraft's RenderType (not the real one): a named vertex format, primitive mode and state list; nothing is drawn on a GPU.
package net.minecraft.client.renderer;

import java.util.*;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    public final VertexFormat format; public final VertexFormat.Mode mode;
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState); this.format = format; this.mode = mode;
    }
    private static final class Composite extends RenderType {
        final CompositeState state;
        Composite(String name, VertexFormat format, VertexFormat.Mode mode, int size, CompositeState state) { super(name, format, mode, size, false, false, () -> { }, () -> { }); this.state = state; }
        @Override public String toString() { return name + state; }
    }
    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, RenderType.CompositeState state) {
        return new Composite(name, format, mode, bufferSize, state);
    }
    private static final Map<String, RenderType> ENTITY = new HashMap<>();
    private static RenderType entity(String name, ResourceLocation texture, String transparency, String cull) {
        return ENTITY.computeIfAbsent(name + texture, k -> m_173215_(name, DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, true, false, CompositeState.m_110628_()
                .m_173292_(new ShaderStateShard("rendertype_" + name + "_shader")).m_173290_(new TextureStateShard(texture, false, false))
                .m_110685_(new TransparencyStateShard(transparency)).m_110661_(new CullStateShard(cull)).m_110671_(f_110152_).m_110677_(f_110154_).m_110691_(false)));
    }
    /** entityTranslucent(texture), one per texture. */
    public static RenderType m_110473_(ResourceLocation texture) { return entity("entity_translucent", texture, "translucent_transparency", "no_cull"); }
    /** entityCutoutNoCull(texture), one per texture. */
    public static RenderType m_110458_(ResourceLocation texture) { return entity("entity_cutout_no_cull", texture, "no_transparency", "no_cull"); }

    public static class CompositeState {
        public final List<RenderStateShard> parts;
        CompositeState(List<RenderStateShard> parts) { this.parts = List.copyOf(parts); }
        public static RenderType.CompositeState.CompositeStateBuilder m_110628_() { return new CompositeStateBuilder(); }
        @Override public String toString() { return parts.toString(); }
        public static class CompositeStateBuilder {
            private final Map<Class<?>, RenderStateShard> parts = new LinkedHashMap<>();
            private CompositeStateBuilder put(RenderStateShard s) { parts.put(s instanceof EmptyTextureStateShard ? EmptyTextureStateShard.class : s.getClass(), s); return this; }
            public RenderType.CompositeState.CompositeStateBuilder m_173292_(RenderStateShard.ShaderStateShard shader) { return put(shader); }
            public RenderType.CompositeState.CompositeStateBuilder m_173290_(RenderStateShard.EmptyTextureStateShard texture) { return put(texture); }
            public RenderType.CompositeState.CompositeStateBuilder m_110685_(RenderStateShard.TransparencyStateShard transparency) { return put(transparency); }
            public RenderType.CompositeState.CompositeStateBuilder m_110661_(RenderStateShard.CullStateShard cull) { return put(cull); }
            public RenderType.CompositeState.CompositeStateBuilder m_110671_(RenderStateShard.LightmapStateShard lightmap) { return put(lightmap); }
            public RenderType.CompositeState.CompositeStateBuilder m_110677_(RenderStateShard.OverlayStateShard overlay) { return put(overlay); }
            public RenderType.CompositeState m_110691_(boolean outline) { return new CompositeState(new ArrayList<>(parts.values())); }
        }
    }
}
