/*
 * Keeps each battle actor's targeting orders, a Priority and an optional chosen target, in the
 * entity's persistent data under ArmyPriority and ArmyTarget. cycle, select and clear change those
 * orders, while rank and comparator turn them into a sort order over candidate targets. save and
 * load copy the orders to and from a separate tag under TargetPriority and PriorityTarget.
 */
package com.zensazo;

import java.util.Comparator;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class TacticalOrders {
    /**
     * Stored by ordinal, so reordering or inserting constants changes what saved numbers mean.
     */
    public enum Priority { NEAREST, AIRCRAFT, ARMOR, ARTILLERY }

    private TacticalOrders() { }

    public static Priority priority(BattleActor actor) {
        return Types.byId(Priority.values(),
                actor.entity().getPersistentData().m_128451_("ArmyPriority"));
    }

    public static UUID selected(BattleActor actor) {
        CompoundTag data = actor.entity().getPersistentData();
        // Returns null when no target has been selected.
        return data.m_128403_("ArmyTarget") ? data.m_128342_("ArmyTarget") : null;
    }

    public static void cycle(BattleActor actor) {
        // Steps to the next ordinal and wraps: ARTILLERY (3) goes to (3+1) % 4 = 0, NEAREST.
        // Changing priority also drops any chosen target.
        actor.entity().getPersistentData().m_128405_("ArmyPriority",
                (priority(actor).ordinal() + 1) % Priority.values().length);
        actor.entity().getPersistentData().m_128473_("ArmyTarget");
    }

    public static boolean select(BattleActor actor, Entity entity) {
        // Rejects non-actors, actors outside the same battle, teammates, targets Targeting
        // refuses, destroyed or downed actors, and any entity whose m_20280_ value from the actor
        // exceeds 4096. On rejection the stored target is left unchanged.
        if (!(entity instanceof BattleActor candidate)
                || !actor.sameBattle(entity)
                || actor.armyTeam() == candidate.armyTeam()
                || !Targeting.canTarget(actor, entity)
                || candidate.battleState() == Types.BattleState.DESTROYED
                || candidate.battleState() == Types.BattleState.DOWNED
                || actor.entity().m_20280_(entity) > 4096.0D) {
            return false;
        }
        actor.entity().getPersistentData().m_128362_("ArmyTarget", entity.m_20148_());
        return true;
    }

    public static void clear(BattleActor actor) {
        actor.entity().getPersistentData().m_128473_("ArmyTarget");
    }

    /**
     * True for figures in the MORTAR role and for the nine listed vehicle kinds, false for
     * everything else.
     */
    public static boolean artillery(Entity entity) {
        if (entity instanceof ArmyManEntity figure) {
            return figure.role() == Types.UnitRole.MORTAR;
        }
        if (entity instanceof DioramaVehicleEntity vehicle) {
            return switch (vehicle.kind()) {
                case ARTILLERY, SELF_PROPELLED_HOWITZER, ROCKET_TRUCK, MLRS, MORTAR_CARRIER,
                        TACTICAL_LAUNCHER, COASTAL_GUN, MISSILE_SILO, TWIN_SILO -> true;
                default -> false;
            };
        }
        return false;
    }

    /**
     * The selected target ranks -1, ahead of every other entity. Otherwise 0 means the entity
     * matches the current priority and 1 means it does not, and NEAREST ranks everything 0 so only
     * distance decides.
     */
    public static int rank(BattleActor actor, LivingEntity entity) {
        UUID selected = selected(actor);
        if (selected != null && selected.equals(entity.m_20148_())) {
            return -1;
        }
        return switch (priority(actor)) {
            case NEAREST -> 0;
            case AIRCRAFT -> Targeting.airborne(entity) ? 0 : 1;
            case ARMOR -> entity instanceof DioramaVehicleEntity vehicle && vehicle.kind().armor() ? 0 : 1;
            case ARTILLERY -> artillery(entity) ? 0 : 1;
        };
    }

    /**
     * Orders by rank, then by m_20280_ from the actor, then by m_19879_ as a final tie-break.
     * Under ARMOR, a vehicle whose kind has armor() true at 900 sorts before a soldier at 100,
     * because rank 0 beats rank 1 before distance is compared.
     */
    public static Comparator<LivingEntity> comparator(BattleActor actor) {
        return Comparator.<LivingEntity>comparingInt(entity -> rank(actor, entity))
                .thenComparingDouble(actor.entity()::m_20280_)
                .thenComparingInt(Entity::m_19879_);
    }

    public static void save(BattleActor actor, CompoundTag tag) {
        tag.m_128405_("TargetPriority", priority(actor).ordinal());
        UUID selected = selected(actor);
        // With no target, no PriorityTarget key is written, and loading that tag leaves any
        // ArmyTarget already in the persistent data.
        if (selected != null) {
            tag.m_128362_("PriorityTarget", selected);
        }
    }

    public static void load(BattleActor actor, CompoundTag tag) {
        if (tag.m_128441_("TargetPriority")) {
            actor.entity().getPersistentData().m_128405_("ArmyPriority",
                    Math.floorMod(tag.m_128451_("TargetPriority"), Priority.values().length));
        }
        if (tag.m_128403_("PriorityTarget")) {
            actor.entity().getPersistentData().m_128362_("ArmyTarget", tag.m_128342_("PriorityTarget"));
        }
    }
}
