/*
 * Runs an ordered list of mission stages for a battle controller. Setup-phase edits build up to
 * eight stages, and each stage has a completion condition and an optional one-shot reinforcement
 * trigger. begin or reset clears the progress state, and tick then checks the current stage, fires
 * its reinforcement at most once and advances on completion. The progress state (current, started,
 * lossBaseline, fired, failed) is shared between tick, begin and persistence, and write and load
 * store all of it alongside the stage rows.
 */
package com.zensazo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.phys.Vec3;

public final class MissionStages {
    public enum Kind { CAPTURE, TRANSPORT, DESTROY, TIMED }
    /**
     * NONE never fires, because tick only tests the other three values.
     */
    public enum Trigger { NONE, COMPLETED, TIMER, LOSSES }
    public static final class Stage {
        public Kind kind = Kind.TIMED;
        public Trigger trigger = Trigger.NONE;
        /**
         * Indexes controller.report.losses and is matched against point owners and template
         * ArmyTeam values. Edits and load keep it in 0..3.
         */
        public int team;
        /**
         * Index into controller.invasion.points, used only by CAPTURE stages.
         */
        public int flag;
        /**
         * Steps by 15 up to 600 in edit, and load clamps it to 15..600.
         */
        public int seconds = 30;
        /**
         * Seconds for a TIMER trigger, or a loss count for a LOSSES trigger.
         */
        public int threshold = 30;
        /**
         * UUID of the linked actor for TRANSPORT and DESTROY stages. It is cleared whenever the
         * kind changes.
         */
        public UUID subject;
    }

    public final List<Stage> stages = new ArrayList<>();
    /**
     * Index of the active stage. When it equals stages.size(), the sequence is finished and tick
     * does nothing.
     */
    public int current;
    /**
     * Value of controller.elapsed when the current stage became active. TIMED completion and TIMER
     * triggers measure from it.
     */
    public int started;
    /**
     * Losses of the current stage's team when that stage began, so LOSSES triggers count only new
     * losses.
     */
    public int lossBaseline;
    public boolean fired;
    public boolean failed;
    private final BattleControllerBlockEntity controller;

    public MissionStages(BattleControllerBlockEntity controller) {
        this.controller = controller;
    }

    /**
     * Checks stages in order and returns the message for the first one that fails. It falls
     * through to the empty result when no stage has a problem.
     */
    public String validate() {
        for (Stage stage : stages) {
            if (stage.kind == Kind.CAPTURE && (stage.flag < 0 || stage.flag >= controller.invasion.points.size()))
                return "Every capture stage needs a linked flag.";
            if (stage.kind == Kind.TRANSPORT || stage.kind == Kind.DESTROY) {
                BattleActor actor = controller.actors().stream()
                        .filter(candidate -> candidate.entity().m_20148_().equals(stage.subject)).findFirst().orElse(null);
                if (actor == null) return "Select a linked toy for each transport and destroy stage.";
                // A transport must be a vehicle with nonzero capacity and a non-empty route,
                // because tick reads the route's last point as the destination.
                if (stage.kind == Kind.TRANSPORT && (!(actor instanceof DioramaVehicleEntity vehicle)
                        || vehicle.kind().capacity() == 0 || vehicle.route().isEmpty()))
                    return "Transport stage needs a transport with a destination route.";
            }
        }
        return "";
    }

    public void begin() {
        lossBaseline = 0;
        started = 0;
        current = 0;
        failed = false;
        fired = false;
        // A non-empty sequence forces continuous mode and the sandbox mission, so stage completion
        // rather than the normal mission decides progress.
        if (!stages.isEmpty()) {
            controller.mode = Types.BattleMode.CONTINUOUS;
            controller.rules.mission = FinalBattle.Mission.SANDBOX;
        }
    }

    /**
     * Only TRANSPORT stages need activation: the linked vehicle is ordered to ADVANCE so it starts
     * along its route.
     */
    public void activateCurrent() {
        if (current >= stages.size()) return;
        Stage stage = stages.get(current);
        if (stage.kind == Kind.TRANSPORT) for (BattleActor actor : controller.actors())
            if (actor.entity().m_20148_().equals(stage.subject)) actor.setOrder(Types.BattleOrder.ADVANCE);
    }

    /**
     * Actors are respawned with new UUIDs, so each subject is translated through remap. A subject
     * with no entry becomes null, and a later validate then reports it.
     */
    public void reset(Map<UUID, BattleActor> remap) {
        for (Stage stage : stages) if (stage.subject != null)
            stage.subject = remap.containsKey(stage.subject) ? remap.get(stage.subject).entity().m_20148_() : null;
        begin();
    }

    public void tick() {
        if (failed || current >= stages.size()) return;
        Stage stage = stages.get(current);
        List<BattleActor> actors = controller.actors();
        BattleActor target = actors.stream().filter(candidate -> candidate.entity().m_20148_().equals(stage.subject))
                .findFirst().orElse(null);
        boolean complete = false;
        switch (stage.kind) {
            case CAPTURE -> complete = stage.flag < controller.invasion.points.size()
                    && controller.invasion.points.get(stage.flag).owner == stage.team;
            // Example: with seconds = 30, the stage completes once elapsed is at least 600 past
            // started.
            case TIMED -> complete = controller.elapsed - started >= stage.seconds * 20;
            case DESTROY -> complete = target != null && (target.battleState() == Types.BattleState.DESTROYED
                    || target.battleState() == Types.BattleState.DOWNED);
            case TRANSPORT -> {
                // A missing or non-operational transport fails the whole sequence. Every later
                // tick then returns early until begin clears failed.
                if (target == null || !target.operational()) {
                    failed = true;
                    controller.result = "Transport objective lost. Reset to retry the mission.";
                    controller.report.event(controller.result);
                    return;
                }
                // The cast relies on validate having accepted only vehicles as transport subjects.
                var vehicle = (DioramaVehicleEntity) target;
                // Delivered once within 5 blocks of the last route point with cargo and bay emptied.
                complete = !vehicle.route().isEmpty()
                        && vehicle.m_20182_().m_82557_(Vec3.m_82539_(vehicle.route().get(vehicle.route().size() - 1))) < 25.0
                        && vehicle.systems.cargo.isEmpty() && vehicle.combined.bay.isEmpty();
            }
        }
        // Each alternative pairs a trigger type with its own test. For LOSSES with threshold 5 and
        // a baseline of 12, the trigger fires when the team's losses reach 17.
        boolean trigger = stage.trigger == Trigger.COMPLETED && complete
                || stage.trigger == Trigger.TIMER && controller.elapsed - started >= stage.threshold * 20
                || stage.trigger == Trigger.LOSSES && controller.report.losses[stage.team] - lossBaseline >= stage.threshold;
        // fired stops a trigger that stays true from requesting reinforcements on every tick of
        // the same stage.
        if (!fired && trigger) {
            fired = true;
            // Force waves on for this one reinforcement, then restore the previous setting.
            boolean waves = controller.invasion.waves;
            controller.invasion.waves = true;
            // Only templates whose ArmyTeam matches the stage team are offered, so reinforcements
            // join the team named by the stage.
            controller.invasion.reinforce(actors, controller.templates().stream()
                    .filter(template -> template.m_128451_("ArmyTeam") == stage.team).toList());
            controller.invasion.waves = waves;
            controller.report.event("Stage " + (current + 1) + " reinforcement request");
        }
        if (complete) {
            controller.report.event("Stage " + (current + 1) + " complete: " + Types.label(stage.kind));
            current++;
            // activateCurrent runs after the increment, so it acts on the newly active stage. When
            // the list is exhausted, it returns at once.
            activateCurrent();
            started = controller.elapsed;
            fired = false;
            // The baseline is taken from the next stage's own team, because stages may track
            // different teams.
            lossBaseline = current < stages.size() ? controller.report.losses[stages.get(current).team] : 0;
            controller.result = current == stages.size()
                    ? "Mission sequence complete. Continuous scene remains active."
                    : "Stage " + (current + 1) + " active.";
            controller.changed();
        }
    }

    /**
     * Only applies during setup. index is clamped into range first, so a stale index from the
     * client still selects an existing stage.
     */
    public void edit(String action, int index, int target) {
        if (controller.phase != BattleControllerBlockEntity.SETUP) return;
        index = Math.max(0, Math.min(stages.size() - 1, index));
        if (action.equals("stage_add")) {
            // The cap of eight matches the limit load enforces.
            if (stages.size() < 8) stages.add(new Stage());
            return;
        }
        if (stages.isEmpty()) return;
        Stage stage = stages.get(index);
        switch (action) {
            case "stage_remove" -> stages.remove(index);
            case "stage_up" -> { if (index > 0) Collections.swap(stages, index, index - 1); }
            case "stage_kind" -> {
                // Changing the kind clears the subject, because a subject picked for one kind may
                // not fit another.
                stage.kind = Types.byId(Kind.values(), stage.kind.ordinal() + 1);
                stage.subject = null;
            }
            case "stage_team" -> stage.team = (stage.team + 1) % 4;
            case "stage_seconds" -> stage.seconds = stage.seconds >= 600 ? 15 : stage.seconds + 15;
            case "stage_trigger" -> stage.trigger = Types.byId(Trigger.values(), stage.trigger.ordinal() + 1);
            // Example: from the default 30 the value goes 35, 40, …, 115, 120, then back to 1,
            // then 6.
            case "stage_threshold" -> stage.threshold = stage.threshold >= 120 ? 1 : Math.min(120, stage.threshold + 5);
            case "stage_target" -> {
                if (stage.kind == Kind.CAPTURE) {
                    // Cycles through the flag indices. With no points, the modulus of 1 keeps the
                    // flag at 0.
                    stage.flag = (stage.flag + 1) % Math.max(1, controller.invasion.points.size());
                } else {
                    // Choices are sorted by the entity's integer id, so repeated presses cycle in
                    // a stable order. Transport stages only offer vehicles with capacity.
                    List<BattleActor> choices = controller.actors().stream()
                            .filter(candidate -> stage.kind != Kind.TRANSPORT
                                    || candidate instanceof DioramaVehicleEntity vehicle && vehicle.kind().capacity() > 0)
                            .sorted(Comparator.comparingInt(candidate -> candidate.entity().m_19879_())).toList();
                    int old = -1;
                    for (int i = 0; i < choices.size(); i++)
                        if (choices.get(i).entity().m_20148_().equals(stage.subject)) old = i;
                    // When the current subject is not found, old stays -1 and the first choice is
                    // picked. Example: with three choices and the subject at index 2, the next
                    // pick is index 0.
                    if (!choices.isEmpty()) stage.subject = choices.get((old + 1) % choices.size()).entity().m_20148_();
                }
            }
            default -> { }
        }
    }

    public void write(CompoundTag tag) {
        ListTag rows = new ListTag();
        for (Stage stage : stages) {
            CompoundTag entry = new CompoundTag();
            entry.m_128405_("Kind", stage.kind.ordinal());
            entry.m_128405_("Trigger", stage.trigger.ordinal());
            entry.m_128405_("Team", stage.team);
            entry.m_128405_("Flag", stage.flag);
            entry.m_128405_("Seconds", stage.seconds);
            entry.m_128405_("Threshold", stage.threshold);
            if (stage.subject != null) {
                entry.m_128362_("Subject", stage.subject);
                // TargetLabel is added only when the subject's actor currently exists. It combines
                // the telemetry label with '#' and the entity's integer id.
                controller.actors().stream().filter(actor -> actor.entity().m_20148_().equals(stage.subject))
                        .findFirst().ifPresent(actor -> entry.m_128359_("TargetLabel",
                                BattleTelemetry.label(actor) + " #" + actor.entity().m_19879_()));
            }
            rows.add(entry);
        }
        tag.m_128365_("MissionStages", rows);
        tag.m_128405_("StageIndex", current);
        tag.m_128405_("StageStarted", started);
        tag.m_128405_("StageLossBaseline", lossBaseline);
        tag.m_128379_("StageTriggered", fired);
        tag.m_128379_("StageFailed", failed);
    }

    /**
     * Clamps every field to the ranges edit can produce, so altered or older data cannot put a
     * stage out of bounds.
     */
    public void load(CompoundTag tag) {
        stages.clear();
        for (Tag row : tag.m_128437_("MissionStages", Tag.TAG_COMPOUND)) {
            if (stages.size() >= 8) break;
            CompoundTag entry = (CompoundTag) row;
            Stage stage = new Stage();
            stage.kind = Types.byId(Kind.values(), entry.m_128451_("Kind"));
            stage.trigger = Types.byId(Trigger.values(), entry.m_128451_("Trigger"));
            // floorMod maps a negative team into range, for example -1 becomes 3.
            stage.team = Math.floorMod(entry.m_128451_("Team"), 4);
            stage.flag = Math.max(0, Math.min(15, entry.m_128451_("Flag")));
            stage.seconds = Math.max(15, Math.min(600, entry.m_128451_("Seconds")));
            stage.threshold = Math.max(1, Math.min(120, entry.m_128451_("Threshold")));
            stage.subject = entry.m_128403_("Subject") ? entry.m_128342_("Subject") : null;
            stages.add(stage);
        }
        // current may equal stages.size(), which restores a finished sequence as finished.
        current = Math.max(0, Math.min(stages.size(), tag.m_128451_("StageIndex")));
        started = Math.max(0, tag.m_128451_("StageStarted"));
        lossBaseline = Math.max(0, tag.m_128451_("StageLossBaseline"));
        fired = tag.m_128471_("StageTriggered");
        failed = tag.m_128471_("StageFailed");
    }
}
