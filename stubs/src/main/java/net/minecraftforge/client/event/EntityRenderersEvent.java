// Stand-in for Forge's EntityRenderersEvent (not the real one): only RegisterRenderers, storing into Game.renderers.
package net.minecraftforge.client.event;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.eventbus.api.Event;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import standin.Game;

public abstract class EntityRenderersEvent extends Event {
public static class RegisterRenderers extends EntityRenderersEvent {
        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> entityType, EntityRendererProvider<T> provider) { Game.renderers.put(entityType, provider); }
}
}
