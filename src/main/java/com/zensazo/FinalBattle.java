/*
 * Holds one controller's mission rules: the setup toggles players change, a check before start,
 * the win checks run while the battle plays, and saving to a tag. The controller calls action
 * during setup, then validate and begin on start, then tick on each update. Tick ends a battle
 * through finish, which writes the controller's phase and result and pauses actors. The
 * controller's phase, result, mode, invasion scores, elapsed and duration are all shared with it.
 * The static helpers let an actor ask its own controller's rules whether to move now and how to
 * scale damage.
 */
package com.zensazo;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.phys.Vec3;

public final class FinalBattle {
    public enum Mission { SANDBOX, CAPTURE, DEFEND, ESCORT, SURVIVAL }
    public final BattleControllerBlockEntity controller;
    public Mission mission = Mission.SANDBOX; public boolean slow; public boolean components;
    /**
     * damage is a level from 0 to 2 that damageScale reads, and goal is the capture score to
     * reach, from 25 to 400.
     */
    public int damage = 1; public int goal = 100; public int preset; public int rotation; public UUID protectedUnit;
    public FinalBattle(BattleControllerBlockEntity controller) { this.controller = controller; }

    /**
     * With slow on, this is true only when the counter read from the controller is even, so actors
     * step half as often.
     */
    public boolean step() { return !slow || controller.m_58904_().m_46467_() % 2L == 0L; }
    /**
     * Level 0 gives 0.5, level 2 gives 2, and any other level gives 1.
     */
    public float damageScale() { return damage == 0 ? .5F : damage == 2 ? 2F : 1F; }

    public void action(String action, ServerPlayer player) {
        // Slow can be toggled in any phase, but every other rule change is refused outside SETUP.
        if (action.equals("r_slow")) { slow = !slow; return; }
        if (controller.phase != BattleControllerBlockEntity.SETUP) { controller.result = "Pause and reset before changing setup rules."; return; }
        switch (action) {
            // Any mission other than sandbox forces continuous mode.
            case "r_mission" -> { mission = Types.byId(Mission.values(), mission.ordinal() + 1); if (mission != Mission.SANDBOX) controller.mode = Types.BattleMode.CONTINUOUS; }
            case "r_components" -> components = !components;
            case "r_damage" -> damage = (damage + 1) % 3;
            // Steps by 25 and wraps, so 100 becomes 125 and 400 becomes 25.
            case "r_goal" -> goal = goal >= 400 ? 25 : goal + 25;
            case "r_preset" -> preset = (preset + 1) % BattlePresets.Preset.values().length;
            // 270 wraps to 0.
            case "r_rotation" -> rotation = (rotation + 90) % 360;
            case "r_build" -> controller.result = BattlePresets.place(player, controller, preset, rotation);
            default -> { }
        }
    }

    /**
     * Returns an empty string when setup is valid, otherwise the message from the first failed
     * check.
     */
    public String validate(List<BattleActor> actors) {
        if (mission == Mission.CAPTURE && controller.invasion.points.isEmpty()) return "Link Capture Flags before starting Capture.";
        if (mission == Mission.DEFEND && actors.stream().noneMatch(a -> a.armyTeam() == Types.ArmyTeam.GREEN
            && a instanceof DioramaVehicleEntity v && (v.kind() == VehicleKind.BUNKER || v.kind() == VehicleKind.COMMAND_BUNKER)))
            return "Defend needs a linked Green bunker.";
        if (mission == Mission.ESCORT && actors.stream().noneMatch(a -> a.armyTeam() == Types.ArmyTeam.GREEN
            && a instanceof DioramaVehicleEntity v && (v.kind() == VehicleKind.TRANSPORT_TRUCK || v.kind() == VehicleKind.APC) && !a.route().isEmpty()))
            return "Escort needs a Green transport truck/APC with a destination.";
        // Counts the distinct teams among actors that count for victory.
        if (mission != Mission.SANDBOX && actors.stream().filter(BattleActor::countsForVictory)
            .map(BattleActor::armyTeam).distinct().count() < 2) return "Missions need at least two armies.";
        return "";
    }

    /**
     * Stores the first Green vehicle that fits the mission as the protected unit. Capture,
     * survival and sandbox leave it null.
     */
    public void begin(List<BattleActor> actors) {
        protectedUnit = null; if (mission != Mission.SANDBOX) controller.mode = Types.BattleMode.CONTINUOUS;
        for (BattleActor actor : actors) {
            if (actor.armyTeam() != Types.ArmyTeam.GREEN || !(actor instanceof DioramaVehicleEntity v)) continue;
            if (mission == Mission.DEFEND && (v.kind() == VehicleKind.BUNKER || v.kind() == VehicleKind.COMMAND_BUNKER)
             || mission == Mission.ESCORT && (v.kind() == VehicleKind.TRANSPORT_TRUCK || v.kind() == VehicleKind.APC)
             && !v.route().isEmpty()) { protectedUnit = v.m_20148_(); if (mission == Mission.ESCORT) v.setOrder(Types.BattleOrder.ADVANCE); break; }
        }
    }

    public void tick(List<BattleActor> actors) {
        if (mission == Mission.SANDBOX) return;
        if (mission == Mission.CAPTURE) {
            // Checks the four team scores in index order, so on a tie the lower index wins.
            for (int i = 0; i < 4; i++) if (controller.invasion.scores[i] >= goal) { finish(Types.label(Types.ArmyTeam.values()[i]) + " wins the capture mission."); return; }
            return;
        }
        // Finds the protected unit by UUID, and a missing unit counts as lost.
        BattleActor protect = actors.stream().filter(a -> a.entity().m_20148_().equals(protectedUnit)).findFirst().orElse(null);
        if ((mission == Mission.DEFEND || mission == Mission.ESCORT) && (protect == null || !protect.operational())) { finish("Green objective lost. Attackers win."); return; }
        // Escort is delivered when the unit's position compared with the last point of its route
        // is under 9.
        if (mission == Mission.ESCORT && protect != null && !protect.route().isEmpty() && protect.entity().m_20182_()
            .m_82557_(Vec3.m_82539_(protect.route().get(protect.route().size() - 1))) < 9) { finish("Convoy delivered. Green wins."); return; }
        if (mission == Mission.SURVIVAL && actors.stream().noneMatch(a -> a.armyTeam() == Types.ArmyTeam.GREEN && a.operational() && a.countsForVictory())) {
            finish("Green defenders defeated."); return;
        }
        // Only defend, escort and survival reach this timer, because sandbox and capture return
        // earlier. For example, a duration of 60 ends at 1200 elapsed.
        if (controller.elapsed >= controller.duration * 20) finish(mission == Mission.ESCORT ? "Escort time expired. Attackers win." : "Green held out. Mission complete.");
    }

    private void finish(String text) {
        controller.phase = BattleControllerBlockEntity.FINISHED; controller.result = text;
        // Only operational actors are paused.
        controller.actors().forEach(a -> { if (a.operational()) a.setBattleState(Types.BattleState.PAUSED); });
        controller.changed();
    }

    public void write(CompoundTag tag) {
        CompoundTag saved = new CompoundTag(); saved.m_128405_("Mission", mission.ordinal()); saved.m_128379_("Slow", slow);
        saved.m_128379_("Components", components); saved.m_128405_("Damage", damage); saved.m_128405_("Goal", goal);
        // Protected is written only when a unit is set, and load reads it back as null when it is
        // absent.
        saved.m_128405_("Preset", preset); saved.m_128405_("Rotation", rotation); if (protectedUnit != null) saved.m_128362_("Protected", protectedUnit);
        tag.m_128365_("FinalRules", saved);
    }

    public void load(CompoundTag tag) {
        // Without a FinalRules tag, the current values are kept.
        if (!tag.m_128441_("FinalRules")) return; CompoundTag saved = tag.m_128469_("FinalRules");
        mission = Types.byId(Mission.values(), saved.m_128451_("Mission")); slow = saved.m_128471_("Slow");
        components = saved.m_128471_("Components"); damage = Math.max(0, Math.min(2, saved.m_128451_("Damage")));
        goal = Math.max(25, Math.min(400, saved.m_128451_("Goal"))); preset = Math.floorMod(saved.m_128451_("Preset"), BattlePresets.Preset.values().length);
        // Rotation snaps down to a quarter turn: 135 gives 90, and -90 gives floorMod(-1, 4) = 3,
        // so 270.
        rotation = Math.floorMod(saved.m_128451_("Rotation") / 90, 4) * 90;
        protectedUnit = saved.m_128403_("Protected") ? saved.m_128342_("Protected") : null;
    }

    public static boolean canStep(BattleActor actor) { BattleControllerBlockEntity controller = actor.controller(); return controller == null || controller.rules.step(); }
    /**
     * Damage is scaled only when the victim has a controller and the source matches a BattleActor
     * or a ToyProjectile. Otherwise the amount passes through unchanged.
     */
    public static float damage(BattleActor victim, DamageSource source, float amount) { BattleControllerBlockEntity controller = victim.controller(); return controller == null || !(source.m_7639_() instanceof BattleActor || source.m_7640_() instanceof ToyProjectile) ? amount : amount * controller.rules.damageScale(); }
}
