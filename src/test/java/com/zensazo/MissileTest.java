/*
 * Checks missile launchers through the sounds they play and the status of their missile systems.
 * In the first scene an MLRS left to itself sounds a raid horn before its first launch, fires 12
 * missiles, reloads and damages a team-1 tank. In the second, Fire control stops automatic
 * launches, Fire one and Fire salvo launch on request, and a missile command bunker's coordinated
 * salvo is accepted by both launchers. fired tallies the launches of each launcher from the sound
 * log.
 */
package com.zensazo;

import static com.zensazo.CombatTest.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import standin.*;

class MissileTest {
    @Test
    void mlrsWarnsThenFiresASalvoOntoTheTankAndReloadsAndManualAndBunkerFireOnRequest() {
        battle(100, 144, "hold tracked_mlrs", "use 80 -1 150 up", "hold patton_tank {ArmyTeam:1}", "use 120 -1 150 up");
        DioramaVehicleEntity mlrs = Play.at(DioramaVehicleEntity.class, 80, 0, 150), tank = Play.at(DioramaVehicleEntity.class, 120, 0, 150);
        Game.sounds.clear();
        Play.until(() -> ProjectileTest.from(mlrs) != null, 100);
        String heard = String.join("\n", Game.sounds);
        // The horn's index in the joined log must come before the first missile sound at the same
        // spot.
        assertTrue(heard.contains("raid.horn@80,0,150") && heard.indexOf("raid.horn@80,0,150") < heard.indexOf("zensazo:missile@80,0,150"), heard); // the launch warning first
        Play.until(() -> mlrs.missiles.status().startsWith("Reloading"), 200);
        // By the time it reports Reloading, 12 missile sounds have come from the MLRS.
        assertEquals(12, Game.sounds.stream().filter(s -> s.startsWith("zensazo:missile@80,0,150")).count(), Game.sounds.toString());
        // Health below 80 shows the salvo reached the tank.
        Play.until(() -> tank.m_21223_() < 80, 100);
        // Fire control is clicked on the MLRS at z 108 and on the rocket truck at z 100, so the 40
        // ticks that follow must launch nothing.
        battle(220, 104, "hold tracked_mlrs", "use 204 -1 108 up", "hold light_rocket_truck", "use 204 -1 100 up", "hold missile_command_bunker", "use 200 -1 104 up",
                "hold aircraft_hangar {ArmyTeam:1}", "use 240 -1 104 up", "hold command_tool", "use-entity 204 0 108", "click Fire control", "use-entity 204 0 100", "click Fire control", "close");
        DioramaVehicleEntity m = Play.at(DioramaVehicleEntity.class, 204, 0, 108), r = Play.at(DioramaVehicleEntity.class, 204, 0, 100);
        Game.sounds.clear();
        Host.tick(40);
        assertEquals("0 0", fired());
        Play.run("use-entity 204 0 108", "click Fire one", "use-entity 204 0 100", "click Fire salvo", "close");
        Play.until(() -> m.missiles.status().startsWith("Reloading") && r.missiles.status().startsWith("Reloading"), 100);
        // Fire one gives 1 launch from the MLRS and Fire salvo gives 6 from the rocket truck; the
        // log is not cleared, so later counts add to these.
        assertEquals("1 6", fired());
        Play.until(() -> !m.missiles.busy() && !r.missiles.busy(), 200);
        // Both launchers must be idle before the bunker gives its orders; the action bar must show
        // the acceptance message twice, counted as the split pieces minus one.
        String out = Play.run("use-entity 200 0 104", "click Launch selected", "click Coordinated salvo", "close");
        assertEquals(2, out.split("action bar\\] Launch orders accepted: 1").length - 1, out);
        Play.until(() -> m.missiles.status().startsWith("Reloading") && r.missiles.status().startsWith("Reloading"), 100);
        // The coordinated salvo adds 12 to the MLRS and 6 to the truck: 1 + 12 = 13 and 6 + 6 =
        // 12.
        assertEquals("13 12", fired());
    }

    /**
     * Returns the counts as "MLRS truck", matching sounds that start with the missile sound at
     * each launcher's block.
     */
    static String fired() {
        return Game.sounds.stream().filter(s -> s.startsWith("zensazo:missile@204,0,108")).count() + " " + Game.sounds.stream().filter(s -> s.startsWith("zensazo:missile@204,0,100")).count();
    }
}
