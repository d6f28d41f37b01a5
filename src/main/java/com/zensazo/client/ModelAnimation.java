/*
 * Builds per-part JOML transforms that pose soldier and vehicle models from entity state, with
 * partialTick smoothing clocks between ticks. Most motions rotate a part about its own pivot by
 * opening a chain with pivot and closing it with finish. Part names pick the branch and the first
 * match returns, so earlier tests such as payload visibility, SETUP and belt motion override later
 * ones. Null comes back in place of a matrix when the state excludes a part. Track links and belt
 * segments ride a loop of two straights and two semicircles, so drive distance shifts and turns
 * each link along it.
 */
package com.zensazo.client;

import com.zensazo.Types;

/** Per-part transforms that animate soldier figures and vehicle models. */
public final class ModelAnimation {
  /**
   * Pairs with finish: T(pivot)·R·T(-pivot) maps a point p to R(p - pivot) + pivot, so rotations
   * added between the two turn the part about its pivot.
   */
  private static org.joml.Matrix4f pivot(SculptMesh.Part part) {
    return new org.joml.Matrix4f().translate(part.pivot[0], part.pivot[1], part.pivot[2]);
  }

  /**
   * Mutates and returns the given matrix.
   */
  private static org.joml.Matrix4f finish(org.joml.Matrix4f matrix, SculptMesh.Part part) {
    return matrix.translate(-part.pivot[0], -part.pivot[1], -part.pivot[2]);
  }

  public static org.joml.Matrix4f soldier(com.zensazo.ArmyManEntity unit, SculptMesh.Part part, float partialTick) {
    if (unit.battleState() == Types.BattleState.SETUP) return new org.joml.Matrix4f();
    // partialTick is added only while operational, so a stopped unit holds its tick values.
    float animationAge = unit.animationAge() + (unit.operational() ? partialTick : 0F);
    float clock = unit.animationClock() + (unit.operational() ? partialTick : 0F);
    boolean walking = unit.marching()
        && unit.battleState() != Types.BattleState.DOWNED
        && unit.battleState() != Types.BattleState.DESTROYED;
    if (part.name.equals("base") && walking) return null;
    org.joml.Matrix4f matrix = new org.joml.Matrix4f();
    // Sine bump over ages 0 to 12 for animations 1 and 4, e.g. at age 6 it peaks at 0.07 for
    // animation 4 and 0.028 for animation 1.
    float recoil = animationAge >= 0 && animationAge < 12
        && (unit.animation() == 1 || unit.animation() == 4)
        ? (float) Math.sin(animationAge / 12F * Math.PI)
            * (unit.animation() == 4 ? 0.07F : 0.028F) : 0F;
    boolean arm = part.name.equals("left_arm") || part.name.equals("right_arm");
    boolean support = part.name.equals("weapon");
    // Applied before any rotation, so it only carries into branches that keep this matrix; the leg
    // and animation 3 and 5 branches start afresh from pivot.
    if (arm || support) matrix.translate(0, 0, recoil);
    // Head pitch is m_146909_ in degrees clamped to ±18, e.g. 30 becomes 18, and is tested before
    // the legs and action animations.
    if (part.name.equals("head")) {
      return finish(matrix.translate(part.pivot[0], part.pivot[1], part.pivot[2])
          .rotateX((float) Math.toRadians(Math.max(-18, Math.min(18, unit.m_146909_())))), part);
    }
    if (walking && (part.name.equals("left_leg") || part.name.equals("right_leg"))) {
      // Legs swing in opposite phase, with amplitude 0.10 rad for the PRONE pose and 0.30
      // otherwise.
      float phase = (float) Math.sin(clock * 0.55)
          * (part.name.equals("left_leg") ? 1 : -1)
          * (unit.figureStyle().pose == Types.UnitPose.PRONE ? 0.10F : 0.30F);
      return finish(pivot(part).rotateX(phase), part);
    }
    if (unit.animation() == 2 && animationAge < 45 && animationAge >= 0 && (arm || support)) {
      // Arc reaches 1 at age 22.5 and returns to 0 at 45; the left arm pitches by -0.65·arc and
      // rolls by -0.30·arc, the right arm and weapon pitch by 0.12·arc.
      float arc = (float) Math.sin(Math.PI * animationAge / 45D);
      return finish(matrix.translate(part.pivot[0], part.pivot[1], part.pivot[2])
          .rotateX(arc * (part.name.equals("left_arm") ? -0.65F : 0.12F))
          .rotateZ(part.name.equals("left_arm") ? arc * -0.30F : 0F), part);
    }
    if (unit.animation() == 3 && animationAge >= 0 && animationAge < 26 && (part.name.equals("right_arm") || support)) {
      // Ramps up over 12 ticks and down over 14: age 6 gives 0.5, age 12 gives 1, age 19 gives
      // 0.5, so pitch peaks at -1.5 rad.
      float swing = animationAge < 12 ? animationAge / 12F : (26F - animationAge) / 14F;
      return finish(pivot(part).rotateX(-swing * 1.5F), part);
    }
    if (unit.animation() == 5 && animationAge >= 0 && animationAge < 40 && part.name.equals("left_arm")) {
      return finish(pivot(part).rotateZ((float) Math.sin(animationAge * 0.30) * 0.045F), part);
    }
    return matrix;
  }

  /** Maps a track link's rest position to its distance along the loop walked by {@link #track}. */
  private static double trackParameter(float y, float z) {
    // Inverts track: picks the segment from the rest position and measures from the lower
    // straight's start at z = -0.85.
    double r = 0.22D;
    double p = 1.70D, arc = Math.PI * r, straight = 1.70D;
    // The front arc has y = 0.285 - r·cos(a), so a = acos((0.285 - y)/r), clamped into acos's
    // domain; y = 0.285 gives a = π/2 and s ≈ 2.046.
    if (z > 0.85) return p + Math.acos(Math.max(-1, Math.min(1, (0.285D - y) / r))) * r;
    if (z < -0.85) return p + arc + straight + Math.acos(Math.max(-1, Math.min(1, (y - 0.285D) / r))) * r;
    // Between the arcs, y below 0.285 means the lower straight; otherwise the upper straight, run
    // backwards from z = 0.85.
    return y < 0.285D ? z + 0.85D : p + arc + (0.85D - z);
  }

  /**
   * Returns {y, z, angle} for loop distance s: lower straight at y = 0.065, front arc, upper
   * straight at y = 0.505, back arc.
   */
  private static double[] track(double s) {
    double r = 0.22D, straight = 1.70D, length = 2 * straight + Math.PI * r * 2;
    // Wraps negative s too; length ≈ 4.782, so s = -1 maps to 3.782.
    s = ((s % length) + length) % length;
    if (s < straight) return new double[]{0.065D, -0.85D + s, 0};
    s -= straight;
    if (s < Math.PI * r) { double a = s / r; return new double[]{0.285D - r * Math.cos(a), 0.85D + r * Math.sin(a), a}; }
    s -= Math.PI * r;
    if (s < straight) return new double[]{0.505D, 0.85D - s, Math.PI};
    s -= straight;
    { double a = s / r; return new double[]{0.285D + r * Math.cos(a), -0.85D - r * Math.sin(a), Math.PI + a}; }
  }

  public static org.joml.Matrix4f vehicle(com.zensazo.DioramaVehicleEntity vehicle, SculptMesh.Part part) {
    return vehicle(vehicle, part, 0F);
  }

  public static org.joml.Matrix4f vehicle(com.zensazo.DioramaVehicleEntity vehicle, SculptMesh.Part part, float partialTick) {
    if (part.name.equals("shaft_casing")) return null;
    // Suffixes must parse as integers or parseInt throws; silo payload N shows only while N is
    // below visibleAmmo.
    if (part.name.startsWith("silo_payload_")
        && Integer.parseInt(part.name.substring("silo_payload_".length())) >= vehicle.visibleAmmo()) return null;
    // Stock rounds up to groups of 50: 120 gives 169/50 = 3, showing payloads 0 to 2; 0 shows
    // none.
    if (part.name.startsWith("service_payload_")
        && Integer.parseInt(part.name.substring("service_payload_".length())) >= (vehicle.visibleStock() + 49) / 50) return null;
    if (part.name.startsWith("payload_")) {
      int capacity = vehicle.kind() == com.zensazo.VehicleKind.MLRS ? 12
          : vehicle.kind() == com.zensazo.VehicleKind.ROCKET_TRUCK ? 6 : 1;
      // The remainder counts rounds in the current load, e.g. MLRS ammo 26 gives 2; an exact
      // multiple such as 24 shows all 12 unless launchActivity is 3.
      int loaded = vehicle.visibleAmmo() % capacity;
      if (loaded == 0 && vehicle.visibleAmmo() > 0 && vehicle.launchActivity() != 3) loaded = capacity;
      if (Integer.parseInt(part.name.substring("payload_".length())) >= loaded) return null;
    }
    // Visibility rules above still apply in SETUP; bridge folds keep animating.
    if (vehicle.battleState() == Types.BattleState.SETUP
        && !part.name.startsWith("bridge_fold_")) return part.name.startsWith("damage") ? null : new org.joml.Matrix4f();
    float clock = vehicle.animationClock() + (vehicle.operational() ? partialTick : 0F);
    float launch = vehicle.interpolatedLaunch(partialTick);
    if (part.name.startsWith("bridge_fold_")) {
      boolean hinge = part.name.endsWith("0");
      // Names ending in 0 use the hinge offsets; at launch 1 the shift is (0, -1.25, -2.80) versus
      // (0, -1.68, -6.15), and the fold angle peaks at launch 0.5 with opposite signs.
      return finish(pivot(part).translate(0, -launch * (hinge ? 1.25F : 1.68F),
          -launch * (hinge ? 2.80F : 6.15F))
          .rotateX((float) Math.sin(launch * Math.PI) * (hinge ? 1 : -1) * 1.4F), part);
    }
    if (part.name.startsWith("mine_roller_")) return finish(pivot(part)
        .rotateX(-vehicle.driveDistance() / 0.28F), part);
    if (part.name.startsWith("silo_hatch_")) {
      String[] words = part.name.split("_");
      // The last underscore-separated word is read as a float factor, so a name ending in -1 opens
      // opposite to one ending in 1.
      float side = Float.parseFloat(words[words.length - 1]);
      return finish(pivot(part).rotateZ(-side * launch * 1.5F), part);
    }
    if (part.name.startsWith("silo_payload_")) return new org.joml.Matrix4f().translate(0, launch * 0.35F, 0);
    // Only the hatch whose index equals activeCell opens; the rest get a zero rotation.
    if (part.name.startsWith("vls_hatch_"))
      return finish(pivot(part).rotateX(Integer.parseInt(part.name.substring("vls_hatch_".length())) == vehicle.activeCell()
          ? launch * 1.6F : 0F), part);
    // Pitch is elevation scaled by launch, so at launch 0 the launcher lies flat.
    if (part.name.equals("launch_pitch") || part.name.startsWith("payload_"))
      return finish(pivot(part).rotateY((float) Math.toRadians(-vehicle.turret()))
          .rotateX((float) Math.toRadians(vehicle.elevation()) * launch), part);
    if (part.name.equals("crane")) return finish(pivot(part)
        .rotateY((float) Math.toRadians(-vehicle.turret()))
        .rotateX(-launch * 0.28F), part);
    if (part.name.startsWith("ramp_")) return finish(pivot(part)
        .rotateX((part.name.endsWith("front") ? -1.72F : 1.15F) * launch), part);
    // Runs after the named branches above but before every branch below; motion holds half-length,
    // radius and centre y in slots 0 to 2 and the start distance in slot 3.
    if (part.motion != null) {
      double[] before = belt(part.motion[3], part.motion);
      // The segment turns about its pivot by the change in loop angle, then shifts by the change
      // in (y, z).
      double[] after = belt(part.motion[3] + vehicle.driveDistance() / 0.85D, part.motion);
      return new org.joml.Matrix4f()
          .translate(part.pivot[0], (float) (part.pivot[1] + after[0] - before[0]),
              (float) (part.pivot[2] + after[1] - before[1]))
          .rotateX((float) (before[2] - after[2]))
          .translate(-part.pivot[0], -part.pivot[1], -part.pivot[2]);
    }
    if (part.name.startsWith("defense_")) {
      // Names ending in 0 follow weapon 0, all others weapon 1; pitch parts add a recoil peaking
      // at 0.035 at age 3.
      int weapon = part.name.endsWith("0") ? 0 : 1;
      org.joml.Matrix4f matrix = pivot(part)
          .rotateY((float) Math.toRadians(-vehicle.defenseYaw(weapon)));
      if (part.name.startsWith("defense_pitch_")) {
        matrix.rotateX((float) Math.toRadians(vehicle.defensePitch(weapon)));
        int age = vehicle.defenseShotAge(weapon);
        if (age >= 0 && age < 6) matrix.translate(0, 0,
            (float) Math.sin(age / 6D * Math.PI) * 0.035F);
      }
      return finish(matrix, part);
    }
    // Tested before the rotor spin, so destroyed rotors hold this tilt instead of turning.
    if (vehicle.battleState() == Types.BattleState.DESTROYED
        && (part.name.startsWith("gun_") || part.name.equals("turret")
        || part.name.equals("barrel") || part.name.startsWith("rotor")))
      return finish(pivot(part).rotateZ(0.18F).rotateX(0.12F), part);
    if (part.name.startsWith("radar")) return finish(pivot(part).rotateY(clock * 0.035F), part);
    if (part.name.startsWith("propeller")) return finish(pivot(part).rotateZ(clock * 1.1F), part);
    if (part.name.startsWith("rotor")) return finish(pivot(part).rotateY(clock * 0.8F), part);
    if (part.name.startsWith("tailrotor")) return finish(pivot(part).rotateX(clock * 1.1F), part);
    if (part.name.startsWith("barrels_")) {
      // The second word is a baseline in degrees subtracted from the clamped elevation, so
      // barrels_10 at elevation 30 pitches by 20.
      float baseline = Float.parseFloat(part.name.split("_")[1]);
      org.joml.Matrix4f matrix = pivot(part)
          .rotateY((float) Math.toRadians(-vehicle.turret()))
          .rotateX((float) Math.toRadians(Math.max(-12, Math.min(80, vehicle.elevation())) - baseline));
      // Both translations follow the rotations, so recoil runs along the pitched barrel axis,
      // peaking at 0.09 at age 6.
      if (vehicle.kind() == com.zensazo.VehicleKind.CIWS && vehicle.shotAge() < 8 && vehicle.shotAge() >= 0)
        matrix.rotateZ(clock * 0.9F);
      if (vehicle.shotAge() >= 0 && vehicle.shotAge() < 12) matrix.translate(0, 0,
          (float) Math.sin(vehicle.shotAge() / 12D * Math.PI) * 0.09F);
      return finish(matrix, part);
    }
    if (part.name.startsWith("gun_"))
      return finish(pivot(part).rotateY((float) Math.toRadians(-vehicle.turret())), part);
    // Shown only while m_21223_() is below half of m_21233_().
    if (part.name.startsWith("damage")) return vehicle.m_21223_() < vehicle.m_21233_() * 0.5F ? new org.joml.Matrix4f() : null;
    if (part.name.equals("turret") || part.name.equals("barrel")) {
      // Turns about the fixed point (0, 0.77, -0.12) rather than the part pivot; barrel recoil
      // peaks at 0.16 at age 8.
      org.joml.Matrix4f matrix = new org.joml.Matrix4f().translate(0, 0.77F, -0.12F)
          .rotateY((float) Math.toRadians(-vehicle.turret()))
          .translate(0, -0.77F, 0.12F);
      if (part.name.equals("barrel") && vehicle.shotAge() >= 0 && vehicle.shotAge() < 16)
        matrix.translate(0, 0, (float) Math.sin(vehicle.shotAge() / 16D * Math.PI) * 0.16F);
      return matrix;
    }
    if (part.name.startsWith("gear")) {
      if (vehicle.gear() < 0.05F) return null;
      // Gear 1 gives angle 0 and gear 0.5 gives 0.775 rad.
      return finish(pivot(part).rotateX((1F - vehicle.gear()) * 1.55F), part);
    }
    if (part.name.startsWith("wheel"))
      return finish(pivot(part).rotateX(-vehicle.driveDistance() / 0.15F), part);
    if (part.name.startsWith("track")) {
      // Recovers each link's loop distance from its rest pivot, then moves it like a belt segment
      // on the fixed track loop.
      double start = trackParameter(part.pivot[1], part.pivot[2]);
      double[] before = track(start);
      double[] after = track(start + vehicle.driveDistance() / 0.85D);
      return new org.joml.Matrix4f()
          .translate(part.pivot[0], (float) (part.pivot[1] + after[0] - before[0]),
              (float) (part.pivot[2] + after[1] - before[1]))
          .rotateX((float) (before[2] - after[2]))
          .translate(-part.pivot[0], -part.pivot[1], -part.pivot[2]);
    }
    return new org.joml.Matrix4f();
  }


  /**
   * Generalizes track with metadata: straights of length 2·half at y = cy ∓ r joined by arcs of
   * radius r; returns {y, z, angle}.
   */
  private static double[] belt(double distance, float[] metadata) {
    double half = metadata[0], r = metadata[1], cy = metadata[2];
    double length = 4D * half + 2D * Math.PI * r;
    distance = ((distance % length) + length) % length;
    if (distance < 2 * half) return new double[]{cy - r, -half + distance, 0};
    distance -= 2 * half;
    if (distance < Math.PI * r) {
      double a = distance / r;
      return new double[]{cy - r * Math.cos(a), half + r * Math.sin(a), a};
    }
    distance -= Math.PI * r;
    if (distance < 2 * half) return new double[]{cy + r, half - distance, Math.PI};
    double a = (distance - 2 * half) / r;
    return new double[]{cy + r * Math.cos(a), -half - r * Math.sin(a), Math.PI + a};
  }

}
