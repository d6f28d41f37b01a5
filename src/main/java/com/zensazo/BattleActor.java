/*
 * Defines the combat contract for living entities: implementers supply team, state, order and
 * controller binding, while default methods derive operational status, battle membership,
 * hostility, victory counting and targets.
 */
package com.zensazo;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public interface BattleActor {
    Types.ArmyTeam armyTeam();

    void setArmyTeam(Types.ArmyTeam team);

    Types.BattleState battleState();

    void setBattleState(Types.BattleState state);

    Types.BattleOrder order();

    void setOrder(Types.BattleOrder order);

    void bind(BattleControllerBlockEntity controller);

    BattleControllerBlockEntity controller();

    UUID battleKey();

    int epoch();

    UUID ownerId();

    boolean canEdit(Player player);

    void activate();

    List<BlockPos> route();

    default boolean operational() {
        return battleState() == Types.BattleState.COMBAT;
    }

    /**
     * The cast requires each implementer to extend LivingEntity, otherwise ClassCastException.
     */
    default LivingEntity entity() {
        return (LivingEntity)this;
    }

    /**
     * Needs equal non-null keys and equal epochs, so an older epoch of the same key is excluded.
     */
    default boolean sameBattle(Entity other) {
        return other instanceof BattleActor actor && battleKey() != null && battleKey().equals(actor.battleKey()) && epoch() == actor.epoch();
    }

    /**
     * Returns false at once while CommandGroups.rally holds for this actor.
     */
    default boolean enemy(Entity other) {
        return !CommandGroups.rally(this)
                && other instanceof BattleActor actor
                && other != this
                && sameBattle(other)
                && actor.operational()
                && actor.armyTeam() != armyTeam()
                && Targeting.canTarget(this, other);
    }

    /**
     * Mines, camo nets and hangars are excluded; every other actor counts.
     */
    default boolean countsForVictory() {
        return !(this instanceof DioramaVehicleEntity vehicle
                && (vehicle.isMine() || vehicle.kind() == VehicleKind.CAMO_NET || vehicle.kind() == VehicleKind.HANGAR));
    }

    /**
     * Keeps enemy, visible candidates whose measured value is at most range*range, e.g. 64 for
     * range 8.
     */
    default List<LivingEntity> targets(double range) {
        return entity().m_9236_().m_6443_(
                LivingEntity.class,
                entity().m_20191_().m_82400_(range),
                candidate -> enemy(candidate) && Detection.visible(this, candidate) && entity().m_20280_(candidate) <= range * range);
    }
}
