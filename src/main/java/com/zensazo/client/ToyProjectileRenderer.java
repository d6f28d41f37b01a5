/*
 * Renders each ToyProjectile by rotating the pose from two blended entity angles, scaling it by
 * the style's scale, and drawing a SculptMesh whose name depends on the distance that
 * CinematicCamera reports. The mesh is tinted with the style colour, and every projectile shares
 * one white texture.
 */
package com.zensazo.client;

import com.zensazo.ProjectileStyle;
import com.zensazo.ToyProjectile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** Draws each projectile with its style's mesh, switching to lower-detail meshes at distance. */
public final class ToyProjectileRenderer extends EntityRenderer<ToyProjectile> {
    public ToyProjectileRenderer(EntityRendererProvider.Context context) { super(context); f_114477_ = 0.05F; }

    @Override public void m_7392_(ToyProjectile entity, float yaw, float partial, PoseStack pose, MultiBufferSource buffers, int light) {
        ProjectileStyle style = entity.style();
        pose.m_85836_();
        pose.m_252781_(Axis.f_252436_.m_252977_(180F + Mth.m_14189_(partial, entity.f_19859_, entity.m_146908_())));
        pose.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14179_(partial, entity.f_19860_, entity.m_146909_())));
        pose.m_85841_(style.scale, style.scale, style.scale);
        double distance = CinematicCamera.distance(entity);
        // The mesh name is style.mesh() plus a suffix: "_far" above 256, "_lod" above 36, and none
        // otherwise. So a distance of 100 picks "_lod", and exactly 36 picks the base mesh. TRACER
        // replaces the supplied light with a fixed value.
        SculptMesh.get(style.mesh() + (distance > 256 ? "_far" : distance > 36 ? "_lod" : "")).draw(pose, buffers, style == ProjectileStyle.TRACER ? 0xF000F0 : light, style.color, 1F);
        pose.m_85849_();
        // The base renderer gets the original light value, not the TRACER override.
        super.m_7392_(entity, yaw, partial, pose, buffers, light);
    }

    /**
     * The same white texture is returned for every entity, so the visible colour comes from the
     * style tint passed to draw.
     */
    @Override public ResourceLocation m_5478_(ToyProjectile entity) { return new ResourceLocation("zensazo", "textures/entity/sculpt_white.png"); }
}
