/*
 * Checks air defence in two scenes set up with battle. In the first, a CIWS emplacement launches
 * an interceptor at a tactical launcher's missile, and that missile must then be removed. In the
 * second, a fighter jet near a team-1 missile truck gets an incoming-missile warning on screen and
 * its flare count reaches 7. Each wait is bounded in ticks by Play.until, which fails the test
 * when the bound runs out.
 */
package com.zensazo;

import static com.zensazo.CombatTest.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import standin.Client;

class DefenceTest {
    @Test
    void ciwsInterceptsTheTacticalMissileAndAWarnedJetDropsFlares() {
        battle(200, 118, "hold bunker", "use 190 -1 126 up", "hold ciws_emplacement", "use 194 -1 126 up", "hold tactical_launcher {ArmyTeam:1}", "use 214 -1 126 up",
                "hold command_tool", "use-entity 214 0 126", "close", "use 190 -1 124 up");
        DioramaVehicleEntity ciws = Play.at(DioramaVehicleEntity.class, 194, 0, 126), launcher = Play.at(DioramaVehicleEntity.class, 214, 0, 126);
        Play.until(() -> ProjectileTest.from(launcher) != null, 120);
        ToyProjectile missile = ProjectileTest.from(launcher);
        // The CIWS fires only after the missile exists, and its shot must be flagged as an
        // interceptor.
        Play.until(() -> ProjectileTest.from(ciws) != null, 100);
        assertTrue(ProjectileTest.from(ciws).interceptor());
        Play.until(() -> missile.m_213877_(), 240);
        // The stone block at y 4 gives the jet something to be placed on in mid-air, so it stands
        // at y 5; the block is cleared to air right after.
        battle(0, 104, "hold missile_truck {ArmyTeam:1}", "use 0 -1 112 up", "setblock -6 4 104 minecraft:stone", "hold twin_tail_jet", "use -6 4 104 up", "setblock -6 4 104 minecraft:air");
        DioramaVehicleEntity jet = Play.at(DioramaVehicleEntity.class, -6, 5, 104);
        Play.until(() -> Client.describeScreen().contains("INCOMING MISSILE | Fighter jet | "), 40);
        Play.until(() -> jet.defense.flares() == 7, 20);
    }
}
