/*
 * Decides whether an attacker may engage a target by checking rules in a fixed order, where the
 * first matching rule decides: missile-system attackers defer to MissileSystems, submarines and
 * torpedo boats hit only ships, submerged targets need a submarine, torpedo boat or destroyer, and
 * airborne targets need an anti-air-capable vehicle.
 */
package com.zensazo;

import net.minecraft.world.entity.Entity;

public final class Targeting {
    private Targeting() { }

    /**
     * Only vehicles can be airborne; any other entity counts as grounded.
     */
    public static boolean airborne(Entity entity) {
        return entity instanceof DioramaVehicleEntity vehicle && vehicle.airborne();
    }

    public static boolean canTarget(BattleActor attacker, Entity target) {
        // Checked first, so these kinds never reach the rules below.
        if (attacker instanceof DioramaVehicleEntity vehicle && vehicle.kind().missileSystems()) {
            return MissileSystems.canTarget(vehicle, target);
        }
        if (attacker instanceof DioramaVehicleEntity submarine
                && (submarine.kind() == VehicleKind.SUBMARINE
                || submarine.kind() == VehicleKind.TORPEDO_BOAT)) {
            // This holds even for a submerged or airborne ship, because it returns before those
            // checks.
            return target instanceof DioramaVehicleEntity vessel && vessel.kind().ship();
        }
        // For example, a battleship attacking a submerged submarine gets false here.
        if (target instanceof DioramaVehicleEntity submarine && submarine.submerged()) {
            return attacker instanceof DioramaVehicleEntity offensive
                    && (offensive.kind() == VehicleKind.SUBMARINE
                    || offensive.kind() == VehicleKind.TORPEDO_BOAT
                    || offensive.kind() == VehicleKind.DESTROYER);
        }
        if (airborne(target)) {
            if (!(attacker instanceof DioramaVehicleEntity vehicle)) {
                return false;
            }
            return vehicle.kind() == VehicleKind.AA_GUN
                    || vehicle.kind() == VehicleKind.MISSILE_TRUCK
                    || vehicle.kind() == VehicleKind.SEARCHLIGHT
                    || vehicle.kind() == VehicleKind.PROP_FIGHTER
                    || vehicle.kind() == VehicleKind.BOMBER
                    || vehicle.kind() == VehicleKind.DESTROYER
                    || vehicle.kind() == VehicleKind.BATTLESHIP
                    || vehicle.kind() == VehicleKind.CARRIER;
        }
        // Remaining grounded, surfaced targets are open to every attacker except a missile truck.
        return !(attacker instanceof DioramaVehicleEntity vehicle
                && vehicle.kind() == VehicleKind.MISSILE_TRUCK);
    }
}
