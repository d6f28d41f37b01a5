/*
 * Builds a fixed list of pieces for the chosen preset, each an x/z offset from the controller with
 * a team, then turns each offset by the given yaw, finds a landing height, and creates the entity
 * without adding it to the world. Every check runs before anything is spawned: if any piece fails,
 * every entity made so far is discarded and a message is returned, so the world gets either the
 * whole scenario or nothing. Only once all pieces pass are they added and linked to the
 * controller, whose mode, mission and wave flag are then set.
 */
package com.zensazo;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.LivingEntity;

/** Ready-made scenarios: stamp a whole fight around the controller, then press Start. */
public final class BattlePresets {
  /**
   * The order of these constants matters, because the numeric choice is mapped onto values()
   * through Types.byId.
   */
  public enum Preset {
    BEACH_INVASION, TANK_CLASH, AIRFIELD_DEFENSE, NAVAL_ENGAGEMENT, MISSILE_DEFENSE
  }

  /**
   * A null kind means a plain rifleman; x and z are block offsets before rotation, with GREEN laid
   * out on negative z and TAN on positive z.
   */
  private record Piece(VehicleKind kind, int x, int z, Types.ArmyTeam team) {}

  /** Places the chosen preset and returns a human-readable result message. */
  public static String place(ServerPlayer player, BattleControllerBlockEntity controller,
      int choice, int yaw) {
    // All four conditions must hold; refusing a controller that already has actors means a preset
    // never mixes with existing pieces.
    if (!player.m_150110_().f_35937_ || !controller.canEdit(player) || controller.phase != BattleControllerBlockEntity.SETUP || !controller.actors().isEmpty())
      return "Presets need Creative mode and an empty Setup controller.";
    Preset preset = Types.byId(Preset.values(), choice);
    List<Piece> pieces = new ArrayList<>();
    switch (preset) {
      case BEACH_INVASION -> {
        pieces.add(new Piece(VehicleKind.LANDING_CRAFT, -5, -12, Types.ArmyTeam.GREEN));
        pieces.add(new Piece(VehicleKind.LANDING_CRAFT, 5, -12, Types.ArmyTeam.GREEN));
        pieces.add(new Piece(VehicleKind.BUNKER, 0, 10, Types.ArmyTeam.TAN));
        // Six riflemen at x = -6, -4, -2, 0, 2, 4 form a line at z = 7, just in front of the
        // bunker at z = 10.
        for (int i = 0; i < 6; i++) pieces.add(new Piece(null, -6 + i * 2, 7, Types.ArmyTeam.TAN));
      }
      case TANK_CLASH -> {
        for (Types.ArmyTeam team : List.of(Types.ArmyTeam.GREEN, Types.ArmyTeam.TAN)) {
          // GREEN sits at z = -12 and TAN mirrors it at z = 12, so both teams get the same layout
          // facing each other.
          int side = team == Types.ArmyTeam.GREEN ? -12 : 12;
          pieces.add(new Piece(VehicleKind.HEAVY_TANK, -5, side, team));
          pieces.add(new Piece(VehicleKind.LIGHT_TANK, 5, side, team));
          // Four riflemen at x = -3, -1, 1, 3 sit at side + 3, which is z = -9 for GREEN and z =
          // 15 for TAN.
          for (int i = 0; i < 4; i++) pieces.add(new Piece(null, -3 + i * 2, side + 3, team));
        }
      }
      case AIRFIELD_DEFENSE -> {
        pieces.add(new Piece(VehicleKind.AA_GUN, -6, -5, Types.ArmyTeam.GREEN));
        pieces.add(new Piece(VehicleKind.MISSILE_TRUCK, 6, -5, Types.ArmyTeam.GREEN));
        pieces.add(new Piece(VehicleKind.RADAR_TRAILER, 0, -9, Types.ArmyTeam.GREEN));
        pieces.add(new Piece(VehicleKind.HANGAR, 8, 1, Types.ArmyTeam.GREEN));
        pieces.add(new Piece(VehicleKind.BOMBER, -5, 15, Types.ArmyTeam.TAN));
        pieces.add(new Piece(VehicleKind.ATTACK_PLANE, 6, 16, Types.ArmyTeam.TAN));
      }
      case NAVAL_ENGAGEMENT -> {
        for (Types.ArmyTeam team : List.of(Types.ArmyTeam.GREEN, Types.ArmyTeam.TAN)) {
          int side = team == Types.ArmyTeam.GREEN ? -12 : 12;
          pieces.add(new Piece(VehicleKind.DESTROYER, -7, side, team));
          pieces.add(new Piece(VehicleKind.MISSILE_CRUISER, 7, side, team));
        }
      }
      case MISSILE_DEFENSE -> {
        pieces.add(new Piece(VehicleKind.VLS_AA, -6, -10, Types.ArmyTeam.GREEN));
        pieces.add(new Piece(VehicleKind.RADAR_TRAILER, 1, -12, Types.ArmyTeam.GREEN));
        pieces.add(new Piece(VehicleKind.BUNKER, 7, -8, Types.ArmyTeam.GREEN));
        pieces.add(new Piece(VehicleKind.MISSILE_SERVICE, -8, -5, Types.ArmyTeam.GREEN));
        pieces.add(new Piece(VehicleKind.MLRS, -6, 14, Types.ArmyTeam.TAN));
        pieces.add(new Piece(VehicleKind.TACTICAL_LAUNCHER, 6, 14, Types.ArmyTeam.TAN));
      }
    }
    List<BattleActor> actors = new ArrayList<>();
    // Each piece is rotated around the controller, then placed on the first ground (or water) found scanning top-down.
    double rad = Math.toRadians(Math.floorMod(yaw, 360));
    for (Piece piece : pieces) {
      // A 2D rotation of the offset; at yaw 90 (cos 0, sin 1) the piece (5, -12) lands at x + 12,
      // z + 5 from the controller.
      int x = controller.m_58899_().m_123341_() + (int) Math.round(piece.x * Math.cos(rad) - piece.z * Math.sin(rad));
      int z = controller.m_58899_().m_123343_() + (int) Math.round(piece.z * Math.cos(rad) + piece.x * Math.sin(rad));
      BlockPos place = null;
      // Scans 21 heights, from 8 above the controller down to 12 below, and the first accepted
      // position wins, so the highest match is used.
      for (int y = controller.m_58899_().m_123342_() + 8; y >= controller.m_58899_().m_123342_() - 12; y--) {
        BlockPos at = new BlockPos(x, y, z);
        // Stop probing at unloaded chunks.
        if (!player.m_9236_().m_46805_(at)) break;
        // Ship pieces accept only a position whose fluid matches the tag; every other piece uses
        // the block shape test instead.
        boolean ok = piece.kind != null && piece.kind.ship()
            ? player.m_9236_().m_6425_(at).m_205070_(FluidTags.f_13131_)
            : !player.m_9236_().m_8055_(at).m_60812_(player.m_9236_(), at).m_83281_();
        if (ok) { place = at; break; }
      }
      if (place == null) {
        // Reject the whole set: discard everything created so far.
        actors.forEach(actor -> actor.entity().m_146870_());
        // The message names water or ground according to the piece that failed.
        return "No suitable " + (piece.kind != null && piece.kind.ship() ? "water" : "ground")
            + " for preset. Rotate it or use a different location.";
      }
      // The entity is created but not yet added to the world, so a later rejection can drop it
      // without leaving anything behind.
      LivingEntity entity = (piece.kind == null ? ZensaZo.SOLDIER.get() : piece.kind.type())
          .m_20615_(player.m_9236_());
      BattleActor actor = (BattleActor) entity;
      // Spawns one block above the found position; ships sit 0.12 lower and aircraft 9 higher, so
      // a place at y 64 puts an aircraft at 74.
      double spawnY = place.m_123342_() + 1 + (piece.kind != null && piece.kind.ship() ? -0.12
          : piece.kind != null && piece.kind.aircraft() ? 9.0 : 0.0);
      entity.m_6034_(place.m_123341_() + 0.5, spawnY, place.m_123343_() + 0.5);
      // GREEN faces the preset yaw and TAN faces yaw + 180, turning the two sides toward each
      // other.
      entity.m_146922_((piece.team == Types.ArmyTeam.GREEN ? 0 : 180) + yaw);
      if (entity instanceof DioramaVehicleEntity ship && ship.kind().ship()) ship.m_20011_(ship.m_142242_());
      actor.setArmyTeam(piece.team);
      // Ships and stationary pieces hold position; everything else advances.
      actor.setOrder(piece.kind != null && (piece.kind.ship() || piece.kind.stationary())
          ? Types.BattleOrder.HOLD : Types.BattleOrder.ADVANCE);
      if (entity instanceof ArmyManEntity soldier) {
        soldier.placer = player.m_20148_();
        soldier.setFigureStyle(FigureStyle.ADVANCING_RIFLEMAN);
        soldier.face(entity.m_146908_());
      } else {
        DioramaVehicleEntity vehicle = (DioramaVehicleEntity) entity;
        vehicle.setOwner(player.m_20148_());
        // Crewed weapons carry two soldiers stored as cargo.
        if (vehicle.kind().crewWeapon()) {
          for (int i = 0; i < 2; i++) {
            ArmyManEntity crew = ZensaZo.SOLDIER.get().m_20615_(player.m_9236_());
            crew.placer = player.m_20148_(); crew.setArmyTeam(piece.team);
            // Each crewman is saved into a cargo tag and its temporary entity discarded, so only
            // the stored copy remains.
            CompoundTag tag = new CompoundTag(); crew.m_20223_(tag); vehicle.systems.cargo.add(tag);
            crew.m_146870_();
          }
          // The crew count is taken from the cargo size, so it counts every tag in cargo, not only
          // the two just added.
          vehicle.crewCount(vehicle.systems.cargo.size());
        }
        if (vehicle.kind() == VehicleKind.LANDING_CRAFT) {
          // Landing craft advance toward the controller carrying six riflemen.
          vehicle.setOrder(Types.BattleOrder.ADVANCE);
          // The waypoint is the point (piece.x, 3) rotated the same way as the spawn offsets, at
          // the controller's height; at yaw 0 a craft at (-5, -12) heads to (-5, 0, 3) from the
          // controller.
          vehicle.route().add(controller.m_58899_().m_7918_((int) Math.round(piece.x * Math.cos(rad) - 3 * Math.sin(rad)),
              0, (int) Math.round(3 * Math.cos(rad) + piece.x * Math.sin(rad))));
          for (int i = 0; i < 6; i++) {
            ArmyManEntity soldier = ZensaZo.SOLDIER.get().m_20615_(player.m_9236_());
            soldier.placer = player.m_20148_();
            soldier.setArmyTeam(piece.team);
            soldier.setFigureStyle(FigureStyle.ADVANCING_RIFLEMAN);
            CompoundTag tag = new CompoundTag();
            soldier.m_20223_(tag);
            vehicle.systems.cargo.add(tag);
            soldier.m_146870_();
          }
          // The count is set to 6 directly rather than read back from the cargo size.
          vehicle.crewCount(6);
        }
      }
      // Too far, blocked, or overlapping another piece discards the whole scenario.
      if (entity.m_20182_().m_82557_(controller.m_58899_().m_252807_()) > 64 * 64
          || !player.m_9236_().m_45756_(entity, entity.m_20191_())
          || actors.stream().anyMatch(other -> other.entity().m_20191_().m_82381_(entity.m_20191_()))) {
        entity.m_146870_();
        actors.forEach(other -> other.entity().m_146870_());
        return "Preset blocked. Use an open area; existing blocks and toys are preserved.";
      }
      actors.add(actor);
    }
    // Spawning and linking wait until every piece has passed, keeping the all-or-nothing rule.
    for (BattleActor actor : actors) {
      player.m_284548_().m_7967_(actor.entity());
      controller.linkActor(actor);
    }
    controller.mode = Types.BattleMode.CONTINUOUS;
    controller.rules.mission = FinalBattle.Mission.SANDBOX;
    // Invasion waves are switched on only for the beach preset and off for every other.
    controller.invasion.waves = preset == Preset.BEACH_INVASION;
    controller.changed();
    return "Placed " + Types.label(preset) + ". Review orders, then Start.";
  }
}
