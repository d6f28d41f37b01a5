/*
 * Defines one shared render type for sculpt meshes: triangle primitives drawn with a fixed white
 * texture, built once when the class loads and reused by renderers.
 */
package com.zensazo.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/** Opaque triangle render type used for sculpt meshes. */
public final class SculptRenderType extends RenderType {
    /**
     * The private constructor stops instantiation; extending RenderType only gives access to its
     * protected state shards and factory.
     */
    private SculptRenderType() { super("army_men_triangles", DefaultVertexFormat.f_85812_, VertexFormat.Mode.TRIANGLES, 1 << 18, false, false, () -> {}, () -> {}); }

    /**
     * The 1 << 18 buffer size is 262144 bytes. The two false flags leave crumbling and upload-time
     * sorting off, and the texture shard disables blur and mipmapping for sculpt_white.png.
     */
    public static final RenderType OPAQUE = m_173215_("army_men_triangles", DefaultVertexFormat.f_85812_, VertexFormat.Mode.TRIANGLES, 1 << 18, false, false,
            RenderType.CompositeState.m_110628_().m_173292_(f_173114_).m_173290_(new RenderStateShard.TextureStateShard(new ResourceLocation("zensazo", "textures/entity/sculpt_white.png"), false, false))
                    .m_110685_(f_110134_).m_110661_(f_110110_).m_110671_(f_110152_).m_110677_(f_110154_).m_110691_(false));

}
