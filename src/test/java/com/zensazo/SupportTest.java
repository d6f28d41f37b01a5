/*
 * Builds three battles side by side with CombatTest.battle: a supply truck and a recovery vehicle
 * next to damaged toys, a Green figure under a camouflage shelter facing a Tan figure, and the
 * same setup with a scout car added. The checks then compare ammunition and health against the
 * rates the supply and repair give.
 */
package com.zensazo;

import static com.zensazo.CombatTest.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.minecraft.nbt.CompoundTag;

class SupportTest {
    @Test
    void supplyAndRecoveryRepairWhileCamouflageHidesUnlessScouted() {
        battle(60, 118, "hold supply_truck", "use 60 -1 125 up", "hold green_army_man", "use 62 -1 125 up", "hold patton_tank 2", "use 58 -1 128 up", "use 74 -1 128 up",
                "hold armored_recovery_vehicle", "use 71 -1 128 up");
        String hidden = "hold camouflage_shelter", under = "hold green_army_man", tan = "hold tan_army_man";
        battle(100, 118, hidden, "use 100 -1 125 up", under, "use 101 -1 125 up", tan, "use 101 -1 110 up");
        battle(140, 118, hidden, "use 140 -1 125 up", under, "use 141 -1 125 up", tan, "use 141 -1 110 up", "hold scout_car {ArmyTeam:1}", "use 145 -1 108 up");
        ArmyManEntity man = Play.at(ArmyManEntity.class, 62, 0, 125);
        DioramaVehicleEntity tank = Play.at(DioramaVehicleEntity.class, 58, 0, 128), wreck = Play.at(DioramaVehicleEntity.class, 74, 0, 128);
        // Ammo can only be changed by saving the figure to a tag, editing Ammo to 10 and loading
        // the tag back, in that order.
        CompoundTag t = new CompoundTag(); man.m_20223_(t); t.m_128405_("Ammo", 10); man.m_20258_(t);
        tank.m_21153_(50); wreck.m_21153_(40);
        Play.until(() -> man.ammunition() == 34, 45);
        // Health goes from 50 to 58, which at +4 a second matches the two seconds the ammunition
        // took to climb from 10 to 34.
        assertEquals(58, tank.m_21223_(), 0.01); // +4 a second
        Play.until(() -> wreck.m_21223_() > 40, 120);
        // Once repair starts, the wreck reaches exactly 55 health.
        assertEquals(55, wreck.m_21223_(), 0.01);
        assertEquals(120, Play.at(ArmyManEntity.class, 101, 0, 110).ammunition()); // no shot at the hidden figure
        assertTrue(Play.at(ArmyManEntity.class, 141, 0, 110).ammunition() < 120); // the scout car spots it
    }
}
