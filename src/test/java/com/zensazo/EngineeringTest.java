package com.zensazo;

import static com.zensazo.CombatTest.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class EngineeringTest {
    @Test
    void minesBlastAndAreClearedInFrontOfTheRoller() {
        battle(60, 144, "hold green_army_man", "use 60 -1 150 up", "hold toy_mine 3 {ArmyTeam:1}", "use 61 -1 150 up", "use 72 -1 150 up", "use 72 -1 156 up",
                "hold mine_clearing_tank", "use 72 -1 152 up");
        ArmyManEntity man = Play.at(ArmyManEntity.class, 60, 0, 150);
        DioramaVehicleEntity mine = Play.at(DioramaVehicleEntity.class, 61, 0, 150), ahead = Play.at(DioramaVehicleEntity.class, 72, 0, 150),
                behind = Play.at(DioramaVehicleEntity.class, 72, 0, 156);
        until(() -> mine.battleState() == Types.BattleState.DESTROYED, 6);
        assertTrue(man.m_21223_() < 20 || man.battleState() == Types.BattleState.DOWNED, "" + man.m_21223_());
        until(() -> ahead.battleState() == Types.BattleState.DESTROYED, 6);
        assertEquals(Types.BattleState.COMBAT, behind.battleState());
    }
}
