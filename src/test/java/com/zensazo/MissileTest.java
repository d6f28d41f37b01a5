package com.zensazo;

import static com.zensazo.CombatTest.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import standin.Game;

class MissileTest {
    @Test
    void mlrsWarnsThenFiresASalvoOntoTheTankAndReloads() {
        battle(100, 144, "hold tracked_mlrs", "use 80 -1 150 up", "hold patton_tank {ArmyTeam:1}", "use 120 -1 150 up");
        DioramaVehicleEntity mlrs = Play.at(DioramaVehicleEntity.class, 80, 0, 150), tank = Play.at(DioramaVehicleEntity.class, 120, 0, 150);
        Game.sounds.clear();
        until(() -> ProjectileTest.from(mlrs) != null, 100);
        String heard = String.join("\n", Game.sounds);
        assertTrue(heard.contains("raid.horn@80,0,150") && heard.indexOf("raid.horn@80,0,150") < heard.indexOf("zensazo:missile@80,0,150"), heard); // the launch warning first
        until(() -> mlrs.missiles.status().startsWith("Reloading"), 200);
        assertEquals(12, Game.sounds.stream().filter(s -> s.startsWith("zensazo:missile@80,0,150")).count(), Game.sounds.toString());
        until(() -> tank.m_21223_() < 80, 100);
    }
}
