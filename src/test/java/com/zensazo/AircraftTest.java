/*
 * Plays two scripted air battles through Play's command lines and checks carrier handling and jet
 * flight. The carrier test loads two jets into the bay and starts a battle. It then tracks the
 * sortie count as the air wing launches in turns and later recovers a jet to the deck, with its
 * servicing cost. The second test checks that a jet strafes an AA gun, crashes as a destroyed
 * wreck and comes to rest, while a second jet flies its route and lands at its last waypoint.
 */
package com.zensazo;

import static com.zensazo.TransportTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.world.entity.Entity;
import standin.Game;
import standin.Host;

class AircraftTest {
    /**
     * Collects vehicles that fail m_213877_ and whose combined.homeCarrier equals this carrier's
     * m_20148_.
     */
    static List<DioramaVehicleEntity> sortie(DioramaVehicleEntity carrier) {
        List<DioramaVehicleEntity> out = new ArrayList<>();
        for (Entity e : Game.level.m_8583_()) if (e instanceof DioramaVehicleEntity p && !p.m_213877_() && carrier.m_20148_().equals(p.combined.homeCarrier)) out.add(p);
        return out;
    }

    @Test
    void carrierLaunchesItsAirWingInTurnsAndRecoversAJetToItsDeck() {
        // First calls TransportTest's pool over the bounds the carrier is placed in.
        pool(-58, -42, 196, 222);
        String out = Play.start(-50, 0, 209, "look 0 90", "hold aircraft_carrier", "use", "move -41 0 205", "hold twin_tail_jet 2", "use -41 -1 206 up", "use -41 -1 212 up",
                "hold command_tool", "use-entity -50 0 209", "click Load aircraft", "close");
        DioramaVehicleEntity carrier = Play.at(DioramaVehicleEntity.class, -50, 0, 209);
        // Play.at at -41 0 209 must return the same carrier that was placed at -50 0 209.
        assertTrue(out.contains("Load aircraft (2/4)") && carrier.kind() == VehicleKind.CARRIER && carrier.bayCount() == 2 && Play.at(DioramaVehicleEntity.class, -41, 0, 209) == carrier, out);
        out = Play.run("move -38 0 188", "hold battle_controller", "use -38 -1 190 up", "hold command_tool", "use -38 0 190 up", "click Claim nearby", "click START", "close");
        // Only the carrier is linked. After START one jet is counted in the sortie while one is
        // still in the bay.
        assertTrue(out.contains("Linked 1 toys.") && sortie(carrier).size() == 1 && carrier.combined.bay.size() == 1, out);
        Host.tick(150);
        assertEquals(1, sortie(carrier).size());
        // The second jet goes out only after the 150-tick check, within the limit of 10 given
        // here.
        Play.until(() -> sortie(carrier).size() == 2, 10);
        assertTrue(carrier.combined.bay.isEmpty() && sortie(carrier).stream().allMatch(DioramaVehicleEntity::airborne));
        Play.until(() -> carrier.combined.bay.size() == 1, 600);
        assertEquals(1, sortie(carrier).size());
        assertEquals("Aircraft recovered; repair / rearm cycle", carrier.combined.status());
        assertTrue(carrier.systems.stock() == 180 && carrier.combined.bay.get(0).m_128457_("Health") == 45); // serviced for 20 supplies
    }

    @Test
    void jetStrafesTheAaGunCrashesAsAWreckWhileASecondJetFliesItsRouteAndLands() {
        String out = Play.start(60, 0, 188, "hold battle_controller", "use 60 -1 190 up", "hold twin_tail_jet 2", "use 50 -1 195 up", "use 80 -1 195 up",
                "hold aa_gun 1 {ArmyTeam:1}", "use 50 -1 208 up", "hold command_tool", "use-entity 80 0 195", "click Flight", "click Flight", "use 80 -1 207 up", "use 80 -1 222 up", "close",
                "use 60 0 190 up", "click Claim nearby", "click START", "close");
        assertTrue(out.contains("Flight: Land at last waypoint") && out.contains("Linked 3 toys."), out);
        DioramaVehicleEntity jet = Play.at(DioramaVehicleEntity.class, 50, 0, 195), gun = Play.at(DioramaVehicleEntity.class, 50, 0, 208), lander = Play.at(DioramaVehicleEntity.class, 80, 0, 195);
        Play.until(lander::airborne, 40);
        Play.until(() -> gun.m_21223_() < 55, 200);
        // m_82557_ is compared with 20 * 20 = 400, so the jet stays within 20 of anchor() while
        // strafing.
        assertTrue(jet.airborne() && jet.m_20182_().m_82557_(jet.anchor()) < 20 * 20);
        Play.until(jet::crashing, 400);
        assertEquals(Types.BattleState.DESTROYED, jet.battleState());
        Play.until(() -> !jet.crashing(), 200);
        assertTrue(jet.m_20096_() && jet.bank() == 12 && jet.m_146909_() == 8, jet.m_20182_() + "");
        // 80.5, 222.5 is the centre of the block the last waypoint was set on, at 80 -1 222. gear
        // 1 and airborne false show the jet has landed there.
        assertTrue(lander.m_20182_().m_82557_(new net.minecraft.world.phys.Vec3(80.5, 0, 222.5)) < .2 && lander.gear() == 1 && !lander.airborne(), lander.m_20182_() + "");
    }
}
