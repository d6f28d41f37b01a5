/*
 * Checks engineering vehicles: mines going off beside a figure and in front of a mine-clearing
 * tank, and a bridge layer spanning a gap. The first scene waits a few ticks for each mine to
 * reach DESTROYED and then checks who was hurt and which mine survived. The second opens the
 * bridge layer with the Command Tool and toggles its bridge twice, reading the block at the gap
 * after each toggle.
 */
package com.zensazo;

import static com.zensazo.CombatTest.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import standin.*;

class EngineeringTest {
    @Test
    void minesBlastAndAreClearedInFrontOfTheRollerAndTheBridgeSpansAGap() {
        // Three team-1 mines: one a block from the green figure, and two at x 72 on either side of
        // the mine-clearing tank at z 152, at z 150 and z 156.
        battle(60, 144, "hold green_army_man", "use 60 -1 150 up", "hold toy_mine 3 {ArmyTeam:1}", "use 61 -1 150 up", "use 72 -1 150 up", "use 72 -1 156 up",
                "hold mine_clearing_tank", "use 72 -1 152 up");
        ArmyManEntity man = Play.at(ArmyManEntity.class, 60, 0, 150);
        DioramaVehicleEntity mine = Play.at(DioramaVehicleEntity.class, 61, 0, 150), ahead = Play.at(DioramaVehicleEntity.class, 72, 0, 150),
                behind = Play.at(DioramaVehicleEntity.class, 72, 0, 156);
        Play.until(() -> mine.battleState() == Types.BattleState.DESTROYED, 6);
        // The blast must have either hurt the figure below 20 health or downed it.
        assertTrue(man.m_21223_() < 20 || man.battleState() == Types.BattleState.DOWNED, "" + man.m_21223_());
        Play.until(() -> ahead.battleState() == Types.BattleState.DESTROYED, 6);
        // Only the mine at z 150 is cleared within 6 ticks; the one at z 156 stays in COMBAT.
        assertEquals(Types.BattleState.COMBAT, behind.battleState());
        BlockPos gap = new BlockPos(231, -1, 147);
        // The gap row at z 147 becomes two air blocks and one water block at x 231, and then the
        // bridge layer's screen is opened and its bridge deployed.
        Play.start(227, 0, 150, "hold bridge_layer", "use 230 -1 150 up", "setblock 229 -1 147 minecraft:air", "setblock 230 -1 147 minecraft:air", "setblock 231 -1 147 minecraft:water",
                "hold command_tool", "use-entity 230 0 150", "click Live status", "click Deploy / pack bridge");
        // Live status shows a supply of 170 once the bridge is deployed.
        assertTrue(Client.describeScreen().contains("Supply: 170"), Client.describeScreen());
        // Deployed, the bridge replaces the water at the gap; packing it again puts the water
        // back.
        assertEquals(ZensaZo.FIELD_BRIDGE.get(), Game.level.m_8055_(gap).getBlock());
        Play.run("click Deploy / pack bridge");
        assertEquals(Blocks.f_49990_, Game.level.m_8055_(gap).getBlock());
    }
}
