/*
 * Draws one vehicle piece and its extras in a single pass over the entity's state, all under one
 * pose level opened at the start and closed just before the base renderer runs. Camera distance
 * picks lower-detail meshes for both hull and crew, and battle state, launch activity, crew count,
 * bay contents and kind decide which extras appear. The animated hull and the searchlight beam
 * share the same ModelAnimation.vehicle callback. The texture is the same for every vehicle, with
 * tinting supplied through e.color().
 */
package com.zensazo.client;

import com.zensazo.DioramaVehicleEntity;
import com.zensazo.Types;
import com.zensazo.VehicleKind;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** Renders a vehicle piece with its wreck, warning beacon, crew, embarked craft and searchlight beam. */
public final class VehicleRenderer extends EntityRenderer<DioramaVehicleEntity> {

    public VehicleRenderer(EntityRendererProvider.Context c) {
        super(c);
        f_114477_ = 0.7F;
    }

    @Override
    public void m_7392_(DioramaVehicleEntity e, float yaw, float partial, PoseStack pose,
            MultiBufferSource buffers, int light) {
        pose.m_85836_();
        // Turns the model by 180 minus a value blended by partial between e.f_19859_ and
        // e.m_146908_().
        pose.m_252781_(Axis.f_252436_.m_252977_(180f - Mth.m_14189_(partial, e.f_19859_, e.m_146908_())));
        pose.m_85841_(0.85f, 0.85f, 0.85f);
        // Only aircraft and ships get the bank and e.m_146909_ rotations; other kinds skip them.
        if (e.isAircraft() || e.kind().ship()) {
            pose.m_252781_(Axis.f_252403_.m_252977_(e.bank()));
            pose.m_252781_(Axis.f_252529_.m_252977_(e.m_146909_()));
        }
        double distance2 = CinematicCamera.distance(e);
        // Crew switch to lower detail much closer than the hull: at distance2 = 100 the crew mesh
        // is "kneeling_rifleman_far" while the hull keeps its full mesh, since 100 is not above
        // 324.
        String crewMesh = "kneeling_rifleman" + (distance2 > 81 ? "_far" : distance2 > 25 ? "_lod" : "");
        String name = e.mesh();
        if (distance2 > 784) name += "_far";
        else if (distance2 > 324) name += "_lod";
        // Destroyed pieces pass 0.45 instead of 1 to drawCached.
        SculptMesh.get(name).drawCached(pose, buffers, light, e.color(),
                e.battleState() == Types.BattleState.DESTROYED ? 0.45f : 1f,
                p -> ModelAnimation.vehicle(e, p, partial), e.m_19879_());
        if (e.battleState() == Types.BattleState.DESTROYED && !e.crashing()) {
            pose.m_85836_();
            // Wreck scale is width/1.8 held within 0.6 to 1.8: width 3.6 gives 2.0, capped to 1.8;
            // width 0.9 gives 0.5, raised to 0.6.
            float size = Math.min(1.8f, Math.max(0.6f, e.kind().width / 1.8f));
            pose.m_85841_(size, size, size);
            SculptMesh.get(e.isAircraft() ? "wreck_aircraft" : e.kind().ship() ? "wreck_naval" : "wreck_armor")
                    .draw(pose, buffers, light, e.color(), .6f); pose.m_85849_(); }
        // The beacon blinks on (animationClock()/5)%2: a clock of 10 draws it, a clock of 7 skips
        // it.
        if ((e.launchActivity() == 1 || e.incoming() > 0) && ((e.animationClock() / 5) % 2 == 0)) { pose.m_85836_();
            // Dividing height by .85 undoes the 0.85 scale applied earlier, so the beacon sits
            // just above the kind's height.
            pose.m_85837_(0, e.kind().silo() ? 3.83 : e.kind().ship() ? 3.35 : e.kind().height / .85 + .05, .2);
            SculptMesh.get("warning_beacon").draw(pose, buffers, 0x00F000F0, 0xFF5533, 1f); pose.m_85849_(); }
        if (e.crewCount() > 0 && (!e.isAircraft() || e.kind() == VehicleKind.HELICOPTER)) for (int i = 0; i < e.crewCount(); i++) {
            // Crew alternate between x = -.3 and .3 in rows .34 apart; crew index 3 lands at x .3,
            // z .39. Watchtower crew all share x 0 and height 2.78.
            pose.m_85836_(); pose.m_85837_(e.kind() == VehicleKind.WATCHTOWER ? 0 : (i % 2 == 0 ? -.3 : .3),
                    e.kind() == VehicleKind.WATCHTOWER ? 2.78 : e.kind() == VehicleKind.LANDING_CRAFT ? .38 : (e.kind() == VehicleKind.TRANSPORT_TRUCK || e.kind() == VehicleKind.HELICOPTER || e.kind() == VehicleKind.APC) ? .56 : .14, .05 + (i / 2) * .34);
            pose.m_85841_(.447f, .447f, .447f); SculptMesh.get(crewMesh).draw(pose, buffers, light, e.color(), 1f); pose.m_85849_(); }
        if (e.kind() == VehicleKind.CARRIER) for (int i = 0; i < Math.min(4, e.bayCount()); i++) {
            // At most four bays are drawn, two columns at x ±.56 and two rows at z -2.15 and 1.25.
            pose.m_85836_(); pose.m_85837_(i % 2 == 0 ? -.56 : .56, .87, -2.15 + (i / 2) * 3.4);
            pose.m_85841_(.52f, .52f, .52f); SculptMesh.get(e.bayKind(i).mesh + "_lod").draw(pose, buffers, light, e.color(), 1f); pose.m_85849_(); }
        // Embarked craft sits in the landing craft's well deck.
        if (e.kind() == VehicleKind.LANDING_CRAFT && e.bayCount() > 0) { pose.m_85836_(); pose.m_85837_(0, .36, -.5); SculptMesh.get(e.bayKind().mesh + "_lod").draw(pose, buffers, light, e.color(), 1f); pose.m_85849_(); }
        float skyAngle = e.m_9236_().m_46942_(partial);
        // The beam is drawn only when skyAngle lies strictly between .25 and .75. The trailing
        // m_85849_ runs unconditionally and closes the level opened at the start, before the base
        // renderer runs.
        if (e.kind() == VehicleKind.SEARCHLIGHT && (e.operational() || e.battleState() == Types.BattleState.PAUSED) && skyAngle > .25f && skyAngle < .75f) SculptMesh.get("searchlight_beam").drawTransparent(pose, buffers, 0x00F000F0, 0xFFF6CF, .18f, p -> ModelAnimation.vehicle(e, p, partial)); pose.m_85849_();
        super.m_7392_(e, yaw, partial, pose, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(DioramaVehicleEntity e) {
        return new ResourceLocation("zensazo", "textures/entity/sculpt_white.png");
    }
}
