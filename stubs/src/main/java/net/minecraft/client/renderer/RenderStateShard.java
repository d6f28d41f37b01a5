// Stand-in for Minecraft's RenderStateShard (not the real one): named value objects; their GL set-up and clean-up are never run.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderStateShard {
    public final String name;
    public RenderStateShard(String name, Runnable setupState, Runnable clearState) { this.name = name; }
    @Override public String toString() { return name; }
    private static final Runnable NONE = () -> { };
    protected static RenderStateShard.ShaderStateShard f_173114_ = new ShaderStateShard("rendertype_entity_cutout_no_cull");
    protected static RenderStateShard.TransparencyStateShard f_110134_ = new TransparencyStateShard("no_transparency");
    protected static RenderStateShard.CullStateShard f_110110_ = new CullStateShard("no_cull");
    protected static RenderStateShard.LightmapStateShard f_110152_ = new LightmapStateShard("lightmap");
    protected static RenderStateShard.OverlayStateShard f_110154_ = new OverlayStateShard("overlay");
    public static class ShaderStateShard extends RenderStateShard { public ShaderStateShard(String name) { super(name, NONE, NONE); } }
    public static class EmptyTextureStateShard extends RenderStateShard { public EmptyTextureStateShard(String name) { super(name, NONE, NONE); } }
    public static class TextureStateShard extends RenderStateShard.EmptyTextureStateShard {
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) { super("texture[" + texture + (blur ? ",blur" : "") + (mipmap ? ",mipmap" : "") + "]"); }
    }
    public static class TransparencyStateShard extends RenderStateShard { public TransparencyStateShard(String name) { super(name, NONE, NONE); } }
    public static class CullStateShard extends RenderStateShard { public CullStateShard(String name) { super(name, NONE, NONE); } }
    public static class LightmapStateShard extends RenderStateShard { public LightmapStateShard(String name) { super(name, NONE, NONE); } }
    public static class OverlayStateShard extends RenderStateShard { public OverlayStateShard(String name) { super(name, NONE, NONE); } }
}
