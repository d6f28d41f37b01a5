// Stand-in for Minecraft's EntityRendererProvider (not the real one): the context is empty, as the mod's renderers take nothing from it.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> m_174009_(EntityRendererProvider.Context context);
    public class Context { }
}
