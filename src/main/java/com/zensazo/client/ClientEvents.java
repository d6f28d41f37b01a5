/*
 * Registers the client-side hooks on the mod event bus. These are two key mappings that
 * CinematicCamera.tick reads, an overlay drawn by UnitWarnings, a reload listener that empties
 * SculptMesh's cache, and the entity renderers. One VehicleRenderer constructor serves every
 * registered vehicle type.
 */
package com.zensazo.client;

import com.zensazo.ZensaZo;

import net.minecraft.client.KeyMapping;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "zensazo", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientEvents {
    /**
     * Default keys are GLFW codes 295 and 296, F6 and F7, matching the hint shown in CinemaScreen.
     */
    public static final KeyMapping CAMERA = new KeyMapping("key.zensazo.camera", 295, "key.categories.zensazo");
    public static final KeyMapping NEXT = new KeyMapping("key.zensazo.next", 296, "key.categories.zensazo");

    @SubscribeEvent
    public static void keys(RegisterKeyMappingsEvent event) {
        event.register(CAMERA); event.register(NEXT);
    }

    @SubscribeEvent
    public static void overlays(RegisterGuiOverlaysEvent event) {
        event.registerAboveAll("incoming", UnitWarnings::draw);
    }
    @SubscribeEvent
    public static void reload(RegisterClientReloadListenersEvent event) {
        // Runs on every client resource reload.
        event.registerReloadListener((ResourceManagerReloadListener) manager -> SculptMesh.clear());
    }

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ZensaZo.SOLDIER.get(), ArmyManRenderer::new);
        event.registerEntityRenderer(ZensaZo.PROJECTILE.get(), ToyProjectileRenderer::new);
        ZensaZo.VEHICLE_TYPES.values().forEach(type -> event.registerEntityRenderer(type.get(), VehicleRenderer::new));
    }
}
