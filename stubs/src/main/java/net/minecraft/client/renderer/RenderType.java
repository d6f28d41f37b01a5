// Stand-in for Minecraft's RenderType (not the real one): a vertex format and primitive mode; the state list is not kept (nothing reads it) and nothing is drawn on a GPU.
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
    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, RenderType.CompositeState state) {
        // The buffer size, crumbling and sort-on-upload arguments are dropped here, while
        // Minecraft's render type keeps them.
        return new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, null, null) { };
    }
    private static final Map<String, RenderType> ENTITY = new HashMap<>();
    /** One entity type per name and texture. */
    private static RenderType entity(String name, ResourceLocation texture) { return ENTITY.computeIfAbsent(name + texture, k -> m_173215_(name, DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, true, false, null)); }
    /** entityTranslucent(texture) */
    public static RenderType m_110473_(ResourceLocation texture) { return entity("entity_translucent", texture); }
    /** entityCutoutNoCull(texture) */
    public static RenderType m_110458_(ResourceLocation texture) { return entity("entity_cutout_no_cull", texture); }

    public static class CompositeState {
        public static RenderType.CompositeState.CompositeStateBuilder m_110628_() { return new CompositeStateBuilder(); }
        public static class CompositeStateBuilder {
            /**
             * Each builder setter ignores its shard and returns the builder, while Minecraft's
             * builder records it.
             */
            public RenderType.CompositeState.CompositeStateBuilder m_173292_(RenderStateShard.ShaderStateShard shader) { return this; }
            public RenderType.CompositeState.CompositeStateBuilder m_173290_(RenderStateShard.EmptyTextureStateShard texture) { return this; }
            public RenderType.CompositeState.CompositeStateBuilder m_110685_(RenderStateShard.TransparencyStateShard transparency) { return this; }
            public RenderType.CompositeState.CompositeStateBuilder m_110661_(RenderStateShard.CullStateShard cull) { return this; }
            public RenderType.CompositeState.CompositeStateBuilder m_110671_(RenderStateShard.LightmapStateShard lightmap) { return this; }
            public RenderType.CompositeState.CompositeStateBuilder m_110677_(RenderStateShard.OverlayStateShard overlay) { return this; }
            /**
             * The outline flag is ignored and the state is empty, unlike Minecraft, which builds
             * the state from the recorded shards.
             */
            public RenderType.CompositeState m_110691_(boolean outline) { return new CompositeState(); }
        }
    }
}
