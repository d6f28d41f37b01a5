/*
 * Draws each toy soldier figure: it turns the pose to the figure's interpolated facing, shrinks
 * it, picks a mesh from the figure's style, battle state and distance from the camera, then draws
 * it in its team colour. A downed or destroyed figure tips over during its first 18 animation
 * ticks and then switches to the wounded mesh.
 */
package com.zensazo.client;

import com.zensazo.ArmyManEntity;
import com.zensazo.FigureStyle;
import com.zensazo.Types;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class ArmyManRenderer extends EntityRenderer<ArmyManEntity> {
    public ArmyManRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.17F;
    }

    @Override
    public void m_7392_(ArmyManEntity unit, float yaw, float partialTick, PoseStack pose, MultiBufferSource out, int light) {
        pose.m_85836_();
        // The facing is interpolated between the previous and current rotation by the partial tick
        // and subtracted from 180 degrees.
        pose.m_252781_(Axis.f_252436_.m_252977_(180F - Mth.m_14189_(partialTick, unit.f_19859_, unit.m_146908_())));
        pose.m_85841_(0.38F, 0.38F, 0.38F);
        String mesh = unit.figureStyle().mesh();
        // Downed and destroyed figures share one falling sequence. At age 9 the progress is 0.5,
        // which lowers the figure by 0.075 and tilts it 39 degrees.
        boolean down = unit.battleState() == Types.BattleState.DOWNED || unit.battleState() == Types.BattleState.DESTROYED;
        if (down && unit.animationAge() >= 18) mesh = FigureStyle.WOUNDED_SOLDIER.mesh();
        else if (down) {
            float progress = Math.min(1F, unit.animationAge() / 18F);
            pose.m_252880_(0F, -0.15F * progress, 0F);
            pose.m_252781_(Axis.f_252403_.m_252977_(progress * 78F));
        }
        // Far figures swap to lower-detail meshes.
        if (Minecraft.m_91087_().f_91074_ != null) {
            double distance = CinematicCamera.distance(unit);
            // A distance above 81 appends "_far" and one above 25 appends "_lod", so 30 gives
            // "_lod".
            if (distance > 81D) mesh += "_far";
            else if (distance > 25D) mesh += "_lod";
        }
        SculptMesh.get(mesh).drawCached(pose, out, light, unit.armyTeam().color,
                unit.battleState() == Types.BattleState.DESTROYED ? 0.6F : 1F,
                phase -> ModelAnimation.soldier(unit, phase, partialTick), unit.m_19879_());
        // Canopy drawn over a parachuting figure in its army colour.
        if (unit.parachuting()) SculptMesh.get("parachute").draw(pose, out, light,
                unit.armyTeam().color, 1F);
        // The pose is popped before the superclass call, so that call does not inherit this
        // rotation and scale.
        pose.m_85849_();
        super.m_7392_(unit, yaw, partialTick, pose, out, light);
    }

    @Override
    public ResourceLocation m_5478_(ArmyManEntity entity) {
        return new ResourceLocation("zensazo", "textures/entity/sculpt_white.png");
    }
}
