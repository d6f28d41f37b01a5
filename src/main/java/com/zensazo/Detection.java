/*
 * Decides whether a vehicle has searchlight support and whether an observer can see a target, by
 * searching for DioramaVehicleEntity units in boxes around the vehicle or target.
 */
package com.zensazo;

import net.minecraft.world.entity.LivingEntity;

/** Detection rules that depend on nearby support units. */
public final class Detection {
    private Detection() {
    }

    public static boolean searchlightSupport(final DioramaVehicleEntity vehicle) {
        // True only when the level's m_46461_ check is false and a searchlight that
        // vehicle.systems counts as friendly lies within the bounding box grown by 24.
        return !vehicle.m_9236_().m_46461_() && !vehicle.m_9236_().m_6443_(DioramaVehicleEntity.class, vehicle.m_20191_().m_82400_(24), equipment -> equipment.kind() == VehicleKind.SEARCHLIGHT && vehicle.systems.friendly(equipment)).isEmpty();
    }

    public static boolean visible(final BattleActor observer, final LivingEntity target) {
        // Close observers always see the target, skipping both box searches.
        if (observer.entity().m_20280_(target) < 100)
            return true;
        // Cover comes from an operational camo net of the target's battle and army team within 2
        // of its box.
        final boolean concealed = !target.m_9236_().m_6443_(DioramaVehicleEntity.class, target.m_20191_().m_82400_(2), equipment -> equipment.kind() == VehicleKind.CAMO_NET && equipment.operational() && equipment.sameBattle(target) && equipment.armyTeam() == ((BattleActor) target).armyTeam()).isEmpty();
        // A concealed target is still seen if an operational scout on the observer's team and
        // battle lies within 48 of it and passes m_142582_; the crew check binds only to
        // watchtowers because && groups before ||.
        return !concealed || !target.m_9236_().m_6443_(DioramaVehicleEntity.class, target.m_20191_().m_82400_(48), scout -> scout.operational() && observer.sameBattle(scout) && scout.armyTeam() == observer.armyTeam() && (scout.kind() == VehicleKind.SCOUT_CAR || scout.kind() == VehicleKind.RECON_PLANE || scout.kind() == VehicleKind.WATCHTOWER && scout.crewCount() > 0) && scout.m_142582_(target)).isEmpty();
    }
}
