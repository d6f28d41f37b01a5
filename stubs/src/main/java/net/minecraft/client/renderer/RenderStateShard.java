// Stand-in for Minecraft's RenderStateShard (not the real one): empty value objects; their names and GL set-up and clean-up are not kept (nothing reads or runs them).
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderStateShard {
    public RenderStateShard(String name, Runnable setupState, Runnable clearState) { }
    protected static RenderStateShard.ShaderStateShard f_173114_ = new ShaderStateShard();
    protected static RenderStateShard.TransparencyStateShard f_110134_ = new TransparencyStateShard();
    protected static RenderStateShard.CullStateShard f_110110_ = new CullStateShard();
    protected static RenderStateShard.LightmapStateShard f_110152_ = new LightmapStateShard();
    protected static RenderStateShard.OverlayStateShard f_110154_ = new OverlayStateShard();
    public static class ShaderStateShard extends RenderStateShard { ShaderStateShard() { super(null, null, null); } }
    public static class EmptyTextureStateShard extends RenderStateShard { EmptyTextureStateShard() { super(null, null, null); } }
    /**
     * The texture, blur and mipmap arguments are ignored here, while Minecraft's texture shard
     * binds that texture with those settings.
     */
    public static class TextureStateShard extends RenderStateShard.EmptyTextureStateShard { public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) { } }
    public static class TransparencyStateShard extends RenderStateShard { TransparencyStateShard() { super(null, null, null); } }
    public static class CullStateShard extends RenderStateShard { CullStateShard() { super(null, null, null); } }
    public static class LightmapStateShard extends RenderStateShard { LightmapStateShard() { super(null, null, null); } }
    public static class OverlayStateShard extends RenderStateShard { OverlayStateShard() { super(null, null, null); } }
}
