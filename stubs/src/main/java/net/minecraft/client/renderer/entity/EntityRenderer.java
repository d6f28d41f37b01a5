// Stand-in for Minecraft's EntityRenderer (not the real one): holds the shadow radius; the base render draws nothing (no name tags, no shadows).
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.resources.ResourceLocation;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;

public abstract class EntityRenderer<T extends Entity> {
    protected EntityRenderer(EntityRendererProvider.Context context) { }
    protected float f_114477_;
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight) { }
    public abstract ResourceLocation m_5478_(T entity);
}
