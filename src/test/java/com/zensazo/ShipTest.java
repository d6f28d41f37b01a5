/*
 * Runs a naval fight in a water pool between a destroyer and a dived submarine, with a transport
 * truck on land as a second possible target, and waits for each stage in turn: the dive, a depth
 * charge, a torpedo, the sinking and the wreck settling. shot scans every entity of Game.level for
 * a ToyProjectile whose owner is the given vehicle (compared with ==) and whose style matches.
 */
package com.zensazo;

import static com.zensazo.TransportTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.stream.StreamSupport;

import org.junit.jupiter.api.Test;

import standin.Game;

class ShipTest {
    static boolean shot(DioramaVehicleEntity from, ProjectileStyle style) {
        return StreamSupport.stream(Game.level.m_8583_().spliterator(), false).anyMatch(e -> e instanceof ToyProjectile p && p.m_19749_() == from && p.style() == style);
    }

    @Test
    void destroyerDepthChargesTheDivedSubmarineWhoseTorpedoesHuntOnlyShipsAndItSinks() {
        // The pool spans x 124 to 136 and z 198 to 232, so the destroyer (z 204) and the submarine
        // (z 226) float while the truck at x 138 stands outside it.
        pool(124, 136, 198, 232);
        String out = Play.start(130, 0, 204, "look 180 90", "hold destroyer", "use", "move 130 0 226", "look 0 90", "hold submarine 1 {ArmyTeam:1}", "use",
                "move 140 0 213", "hold transport_truck", "use 138 -1 226 up", "hold battle_controller", "use 140 -1 215 up", "hold command_tool", "use 140 0 215 up",
                "click Claim nearby", "click START", "close");
        assertTrue(out.contains("Linked 3 toys."), out);
        DioramaVehicleEntity destroyer = Play.at(DioramaVehicleEntity.class, 130, 0, 204), sub = Play.at(DioramaVehicleEntity.class, 130, 0, 226), truck = Play.at(DioramaVehicleEntity.class, 138, 0, 226);
        assertTrue(destroyer.kind() == VehicleKind.DESTROYER && sub.kind() == VehicleKind.SUBMARINE && truck.kind() == VehicleKind.TRANSPORT_TRUCK);
        // The waits run in sequence, so each later wait only starts once the earlier stage has
        // happened.
        Play.until(sub::submerged, 60);
        Play.until(() -> shot(destroyer, ProjectileStyle.DEPTH_CHARGE), 80);
        Play.until(() -> shot(sub, ProjectileStyle.TORPEDO), 120);
        Play.until(() -> sub.battleState() == Types.BattleState.DESTROYED, 400);
        // The destroyer must have lost health while the truck keeps all 50.
        assertTrue(destroyer.m_21223_() < 220 && truck.m_21223_() == 50, destroyer.m_21223_() + " " + truck.m_21223_());
        Play.until(() -> sub.m_20096_(), 200);
        // The sunk submarine must end below -2.9, on the pool bottom above the stone at y -4, and
        // have a bank above 5.
        assertTrue(sub.m_20186_() < -2.9 && sub.bank() > 5, sub.m_20182_() + " " + sub.bank());
    }
}
