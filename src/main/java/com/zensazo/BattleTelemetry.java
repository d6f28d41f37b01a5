/*
 * Builds compound tags that describe battle units and a battle controller's map, sends them to a
 * single player over the mod channel, and applies the tactical commands that come back. unit()
 * builds one actor's tag, and map() calls it in summary mode for each listed actor, then adds the
 * controller's powered projectiles. open and openMap add flags to these tags and send them. poll()
 * limits how often each player is served, using a weak map shared across all calls. mapOrder
 * checks edit rights, distance and battle identity before it passes a small set of actions on to
 * command().
 */
package com.zensazo;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.network.PacketDistributor;

/** Server-side telemetry projection sent to the tactical views. */
public final class BattleTelemetry {
  /**
   * Holds the last accepted poll value for each player. Its weak keys let an entry drop once
   * nothing else references that player object.
   */
  private static final Map<ServerPlayer, Long> lastPoll = new WeakHashMap<>();

  private BattleTelemetry() {
  }

  /**
   * Returns true and stores the new value when the player has no entry or at least 5 has passed
   * since the last accepted value. For example, if 100 was accepted, a call at 104 returns false
   * and keeps 100, while a call at 105 returns true and stores 105.
   */
  public static boolean poll(ServerPlayer player) {
    final long now = player.m_284548_().m_46467_();
    final Long previous = lastPoll.get(player);
    if (previous != null && now - previous < 5L) return false;
    lastPoll.put(player, now);
    return true;
  }

  /**
   * Any actor that is not a vehicle is cast to ArmyManEntity, so callers must pass only these two
   * kinds of actor.
   */
  public static String label(BattleActor actor) {
    if (actor instanceof DioramaVehicleEntity vehicle) return vehicle.kind().label;
    return Types.label(((ArmyManEntity) actor).role());
  }

  /**
   * The public form always uses detailed mode, which lets the reason text run target searches.
   */
  public static CompoundTag unit(BattleActor actor) {
    return unit(actor, true);
  }

  /**
   * When detailed is false (as map() calls it), vehicles report their state label instead of
   * reason(), and soldiers skip the no-target check.
   */
  private static CompoundTag unit(BattleActor actor, boolean detailed) {
    final CompoundTag tag = new CompoundTag();
    final LivingEntity entity = actor.entity();
    tag.m_128405_("Id", entity.m_19879_());
    tag.m_128359_("Label", label(actor));
    tag.m_128405_("Team", actor.armyTeam().ordinal());
    tag.m_128405_("Color", actor.armyTeam().color);
    tag.m_128405_("State", actor.battleState().ordinal());
    tag.m_128347_("X", entity.m_20185_());
    tag.m_128347_("Z", entity.m_20189_());
    tag.m_128350_("Health", entity.m_21223_());
    tag.m_128350_("MaxHealth", entity.m_21233_());
    tag.m_128359_("Order", Types.label(actor.order()));
    tag.m_128359_("Priority", Types.label(TacticalOrders.priority(actor)));
    // Stays "Automatic" unless the selected target below resolves inside the same battle.
    tag.m_128359_("Focus", "Automatic");
    BattleControllerBlockEntity controller = actor.controller();
    if (controller != null) {
      CommandGroups.Group group = controller.commands.of(actor);
      if (group != null) {
        tag.m_128405_("Group", group.id);
        tag.m_128359_("GroupName", group.name);
      }
    }
    // The selection is looked up only on a ServerLevel, and it counts only if it resolves to a
    // BattleActor for which sameBattle holds. A stale or cross-battle selection leaves the focus
    // as "Automatic".
    UUID selected = TacticalOrders.selected(actor);
    if (selected != null && entity.m_9236_() instanceof ServerLevel serverLevel &&
      serverLevel.m_8791_(selected) instanceof BattleActor target && actor.sameBattle(target.entity())) {
      tag.m_128359_("Focus", label(target) + " #" + target.entity().m_19879_());
      tag.m_128405_("FocusId", target.entity().m_19879_());
    }
    // A command group's route replaces the actor's own route when the group exists and has points.
    // At most 16 points are sent, each shifted by 0.5 on X and Z, so block x 10 becomes 10.5.
    List<BlockPos> displayRoute = actor.route();
    if (controller != null && controller.commands.of(actor) != null &&
      !controller.commands.of(actor).route.isEmpty()) {
      displayRoute = controller.commands.of(actor).route;
    }
    ListTag route = new ListTag();
    for (BlockPos point : displayRoute.stream().limit(16).toList()) {
      CompoundTag p = new CompoundTag();
      p.m_128347_("X", point.m_123341_() + .5D);
      p.m_128347_("Z", point.m_123343_() + .5D);
      route.add(p);
    }
    tag.m_128365_("Route", route);
    if (actor instanceof DioramaVehicleEntity vehicle) {
      tag.m_128379_("BridgeLayer", vehicle.kind() == VehicleKind.BRIDGE_LAYER);
      tag.m_128379_("BridgeDeployed", vehicle.engineering.deployed());
      tag.m_128405_("MinesCleared", vehicle.engineering.cleared);
      tag.m_128350_("TrackDamage", vehicle.components.tracks);
      tag.m_128350_("TurretDamage", vehicle.components.turret);
      tag.m_128405_("DefenseHeat", vehicle.defense.heat());
      tag.m_128379_("Expanded", vehicle.kind().missileSystems());
      tag.m_128405_("Ammo", vehicle.systems.ammo());
      tag.m_128405_("MaxAmmo", vehicle.kind().ammo);
      // Sends the larger of the two timers. For example, a cooldown of 4 and a missile reload of
      // 20 sends 20.
      tag.m_128405_("Reload", Math.max(vehicle.cooldown, vehicle.missiles.reloadTicks()));
      tag.m_128405_("Countdown", vehicle.missiles.countdown());
      tag.m_128405_("Cargo", vehicle.systems.cargo.size() + vehicle.combined.bay.size());
      tag.m_128405_("Stock", vehicle.systems.stock());
      tag.m_128379_("Air", vehicle.isAircraft());
      tag.m_128379_("Defense", DefenseSystems.capable(vehicle.kind()));
      tag.m_128379_("DefenseOn", vehicle.defense.enabled);
      tag.m_128379_("AutoFlares", vehicle.defense.automaticFlares);
      tag.m_128405_("Flares", vehicle.defense.flares());
      tag.m_128405_("FlareCooldown", vehicle.defense.flareCooldown());
      tag.m_128405_("Incoming", vehicle.incoming());
      tag.m_128405_("Intercepted", vehicle.defense.interceptions());
      // -1 means no guard gun is equipped, and soldiers always send -1.
      tag.m_128405_("GunAmmo", vehicle.guards.equipped() ? vehicle.guards.ammo() : -1);
      // Destroyed vehicles send no range at all. A radar trailer's fixed 24 takes precedence over
      // any defense range.
      if (vehicle.kind() == VehicleKind.RADAR_TRAILER && vehicle.battleState() != Types.BattleState.DESTROYED) {
        tag.m_128347_("Radar", 24.0D);
      } else if (DefenseSystems.capable(vehicle.kind()) && vehicle.battleState() != Types.BattleState.DESTROYED) {
        tag.m_128347_("DefenseRange", vehicle.defense.range());
      }
      tag.m_128359_("Reason", detailed ? reason(vehicle) : Types.label(vehicle.battleState()));
    } else {
      // m_7380_ fills a scratch tag only so that its "Cooldown" int can be read below.
      ArmyManEntity man = (ArmyManEntity) actor;
      CompoundTag p = new CompoundTag();
      man.m_7380_(p);
      tag.m_128405_("Ammo", man.ammunition());
      tag.m_128405_("MaxAmmo", 120);
      tag.m_128405_("Reload", p.m_128451_("Cooldown"));
      tag.m_128405_("GunAmmo", -1);
      // Checked in order: a non-operational state label, then empty ammunition, then cooldown,
      // then (in detailed mode only) no target within role range. In map mode, an operational
      // soldier with ammunition and no cooldown therefore always reads "Ready".
      tag.m_128359_("Reason", !man.operational() ? Types.label(man.battleState()) :
        man.ammunition() == 0 ? "Empty: bring a supply truck" :
        p.m_128451_("Cooldown") > 0 ? "Reloading / weapon cooldown" :
        detailed && man.targets(man.role().range).isEmpty() ? "No eligible target in detection range" :
        "Ready; line of sight and weapon rules apply");
    }
    return tag;
  }

  /**
   * For an operational vehicle, returns the first status that matches in a fixed order: CIWS,
   * component damage, mine clearing, bridge, missiles, combined status, crew, movement, ammo,
   * cooldown, then targeting. Earlier checks hide later ones; for example, a damaged missile
   * carrier with components enabled reports its damage, not its missile status.
   */
  private static String reason(DioramaVehicleEntity v) {
    if (!v.operational()) return Types.label(v.battleState());
    if (v.kind() == VehicleKind.CIWS)
      return v.defense.overheated() ? "Cooling barrels: " + v.defense.heat() + "% heat" :
        v.systems.ammo() == 0 ? "Empty: bring a supply truck" :
        "Point defense ready | heat " + v.defense.heat() + "%";
    if (v.components.enabled() && v.components.damaged()) {
      // Fractions are scaled by 100 and rounded, so tracks at 0.375 show 38%.
      return "Tracks " + Math.round(v.components.tracks * 100.0F) + "% / turret " +
        Math.round(v.components.turret * 100.0F) + "% damaged. Recovery tank repairs components.";
    }
    if (v.kind() == VehicleKind.MINE_CLEARING_TANK)
      return "Mines cleared: " + v.engineering.cleared + " | roller supplies: " + v.systems.stock();
    if (v.kind() == VehicleKind.BRIDGE_LAYER)
      return v.engineering.deployed() ? "Bridge deployed" :
        "Face a gap, then use Deploy bridge in this panel";
    if (v.kind().missileSystems()) return v.missiles.status();
    if (!v.combined.status().isEmpty()) return v.combined.status();
    if (v.kind().crewWeapon() && v.crewCount() == 0) return "No crew: load friendly soldiers during Setup";
    // The stored movement text is used only when it is non-empty and m_21573_().m_26572_() is
    // true.
    if (!v.getPersistentData().m_128461_("MovementStatus").isEmpty() && v.m_21573_().m_26572_())
      return v.getPersistentData().m_128461_("MovementStatus");
    if (v.kind().ammo > 0 && v.systems.ammo() == 0) return "Empty: bring a supply truck";
    if (v.cooldown > 0) return "Reloading / weapon cooldown";
    // Jets search 36, tanks 40, and all other vehicles their systems' detection range. A range of
    // exactly zero stops here with the support message, before any target search.
    double range = v.isJet() ? 36.0D : v.kind() == VehicleKind.TANK ? 40.0D : v.systems.detectionRange();
    if (range == 0.0D) return "Support unit ready";
    List<LivingEntity> targets = v.targets(range);
    if (targets.isEmpty()) return "No eligible target in detection range";
    // Targets were found, but none passed m_142582_.
    if (targets.stream().noneMatch(v::m_142582_)) return "Line of sight blocked";
    return "Tracking / aligning weapon";
  }

  /**
   * Starts from the controller's m_5995_ tag, then adds up to MAX_UNITS unit rows in summary mode.
   * It also adds up to 128 shots that belong to this controller and have a powered style, each
   * carrying its position and the x and z fields of m_20184_().
   */
  public static CompoundTag map(BattleControllerBlockEntity controller) {
    CompoundTag tag = controller.m_5995_();
    tag.m_128379_("Tactical", true);
    tag.m_128379_("BattleMap", true);
    ListTag units = new ListTag();
    ListTag bullets = new ListTag();
    for (BattleActor actor : controller.actors().stream().limit(BattleControllerBlockEntity.MAX_UNITS).toList())
      units.add(unit(actor, false));
    for (ToyProjectile p : controller.projectiles().stream()
      .filter(projectile -> projectile.belongsTo(controller) && projectile.style().powered()).limit(128L).toList()) {
      CompoundTag row = new CompoundTag();
      row.m_128347_("X", p.m_20185_());
      row.m_128347_("Z", p.m_20189_());
      row.m_128347_("DX", p.m_20184_().f_82479_);
      row.m_128347_("DZ", p.m_20184_().f_82481_);
      row.m_128379_("Interceptor", p.interceptor());
      bullets.add(row);
    }
    tag.m_128365_("Units", units);
    tag.m_128365_("Shots", bullets);
    return tag;
  }

  /**
   * Sends a detailed unit tag only to this player, with the map flag false and the actor's id and
   * m_20183_ value. refresh is passed through as the "Refresh" flag.
   */
  public static void open(ServerPlayer player, BattleActor actor, boolean refresh) {
    CompoundTag tag = unit(actor);
    tag.m_128379_("Tactical", true);
    tag.m_128379_("Refresh", refresh);
    ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
      new ModNetwork.Open(false, actor.entity().m_19879_(), actor.entity().m_20183_(), tag));
  }

  /**
   * The map packet uses true, id 0 and the controller's m_58899_. The "Tactical" flag comes from
   * map().
   */
  public static void openMap(ServerPlayer player, BattleControllerBlockEntity controller, boolean refresh) {
    CompoundTag tag = map(controller);
    tag.m_128379_("Refresh", refresh);
    ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
      new ModNetwork.Open(true, 0, controller.m_58899_(), tag));
  }

  /**
   * Any unknown action string does nothing. The bridge action removes a deployed bridge or deploys
   * one, and only the deploy result is stored on the controller, followed by changed().
   */
  public static void command(BattleActor actor, String action) {
    switch (action) {
      case "t_bridge" -> {
        if (actor instanceof DioramaVehicleEntity vehicle && vehicle.kind() == VehicleKind.BRIDGE_LAYER) {
          if (vehicle.engineering.deployed()) vehicle.engineering.remove();
          else {
            String result = vehicle.engineering.deploy();
            if (vehicle.controller() != null) {
              vehicle.controller().result = result;
              vehicle.controller().changed();
            }
          }
        }
      }
      case "t_priority" -> TacticalOrders.cycle(actor);
      case "t_clear" -> TacticalOrders.clear(actor);
      case "t_next" -> {
        BattleControllerBlockEntity battle = actor.controller();
        if (battle != null) {
          // Candidates are enemies in the same battle that can be targeted and are not destroyed,
          // with m_20280_ at most 64 * 64 = 4096. Sorting by id keeps the cycling order stable
          // between calls.
          List<BattleActor> enemies = battle.actors().stream().filter(target ->
            actor.sameBattle(target.entity()) && actor.armyTeam() != target.armyTeam() &&
            Targeting.canTarget(actor, target.entity()) && target.battleState() != Types.BattleState.DESTROYED &&
            actor.entity().m_20280_(target.entity()) <= 64.0D * 64.0D)
            .sorted(Comparator.comparingInt(value -> value.entity().m_19879_())).toList();
          if (!enemies.isEmpty()) {
            // current stays -1 when nothing, or something outside the list, is selected, so (-1 +
            // 1) % n picks the first enemy. With 3 enemies and index 2 selected, (2 + 1) % 3 = 0
            // wraps back to the first.
            int current = -1;
            for (int i = 0; i < enemies.size(); i++)
              if (enemies.get(i).entity().m_20148_().equals(TacticalOrders.selected(actor))) current = i;
            TacticalOrders.select(actor, enemies.get((current + 1) % enemies.size()).entity());
          }
        }
      }
      // Toggles only on defense-capable vehicles. Auto flares toggle only on aircraft, while flare
      // deployment is passed to any vehicle.
      case "t_defense" -> {
        if (actor instanceof DioramaVehicleEntity vehicle && DefenseSystems.capable(vehicle.kind()))
          vehicle.defense.enabled = !vehicle.defense.enabled;
      }
      case "t_auto" -> {
        if (actor instanceof DioramaVehicleEntity vehicle && vehicle.isAircraft())
          vehicle.defense.automaticFlares = !vehicle.defense.automaticFlares;
      }
      case "t_flares" -> {
        if (actor instanceof DioramaVehicleEntity vehicle) vehicle.defense.deployFlares();
      }
    }
  }

  /**
   * Returns false unless the player can edit the controller, is within 64 of m_252807_ by
   * m_20238_, and the source id resolves to a BattleActor the player can edit whose battle key and
   * epoch match the controller. After that, "focus" returns the result of select, the two order
   * actions always return true, and anything else returns false.
   */
  public static boolean mapOrder(ServerPlayer player, BattleControllerBlockEntity controller,
                                 int sourceId, int targetId, String action) {
    if (!controller.canEdit(player) || player.m_20238_(controller.m_58899_().m_252807_()) > 64.0D ||
      !(player.m_9236_().m_6815_(sourceId) instanceof BattleActor source) || !source.canEdit(player) ||
      !controller.battleId.equals(source.battleKey()) || controller.generation != source.epoch()) return false;
    if (action.equals("focus"))
      return player.m_9236_().m_6815_(targetId) instanceof LivingEntity target && TacticalOrders.select(source, target);
    if (action.equals("t_priority") || action.equals("t_clear")) {
      command(source, action);
      return true;
    }
    return false;
  }
}
