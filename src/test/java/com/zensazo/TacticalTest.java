/*
 * Tests the battle map and the in-battle orders: right-clicking a toy on the map sets the selected
 * tank's target, shift-clicking figures forms a group that patrols between two waypoints and can
 * be renamed, ordered to hold and removed, and the tool opens a status page for each toy. Every
 * test goes through battle, which places the toys, claims them and starts the fight before running
 * the remaining commands.
 */
package com.zensazo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

class TacticalTest {
    /** A controller at X 0 -80, the toys placed by the lines, claimed and started, then the lines after. */
    static String battle(int x, String toys, String... then) {
        // The fixed commands and the toys string are joined with | and then split on it, so toys
        // may list several commands, and no command may itself contain |.
        Play.start(x, 0, -84, ("hold battle_controller|use " + x + " -1 -80 up|" + toys + "|hold command_tool|use " + x + " 0 -80 up|click Setup|click Claim nearby|click START").split("\\|"));
        return Play.run(then);
    }

    @Test
    void rightClickOnTheMapFocusesTheSelectedTank() {
        // The first mouse command selects the Green tank; the second, with 1 appended, sets the
        // Tan tank as its target.
        String out = battle(20, "hold patton_tank|use 20 -1 -76 up|hold patton_tank 1 {ArmyTeam:1}|use 20 -1 -58 up", "click Battle map", "mouse 214 92", "mouse 214 113 1", "screen");
        DioramaVehicleEntity green = Play.at(DioramaVehicleEntity.class, 20, 0, -76), tan = Play.at(DioramaVehicleEntity.class, 20, 0, -58);
        assertEquals(tan.m_20148_(), TacticalOrders.selected(green));
        assertTrue(out.contains("Tank | Nearest | Target: Tank #" + tan.m_19879_()), out);
    }

    @Test
    void groupCreatedOnTheMapPatrolsInFormationAndIsManaged() {
        // The three figures stand at x 94, 100 and 106; map clicks at 200, 214 and 228 pick them,
        // and holding shift adds each one to the selection.
        String out = battle(100, "hold green_army_man 3|use 94 -1 -76 up|use 100 -1 -76 up|use 106 -1 -76 up", "click Battle map", "mouse 200 98", "shift on", "mouse 214 98", "mouse 228 98", "shift off", "click Create group");
        assertTrue(out.contains("COMMAND GROUPS") && out.contains("Created Group 1 with 3 toys."), out);
        ArmyManEntity[] men = { Play.at(ArmyManEntity.class, 94, 0, -76), Play.at(ArmyManEntity.class, 100, 0, -76), Play.at(ArmyManEntity.class, 106, 0, -76) };
        // The first map click with 1 appended sets a waypoint and the shift one adds a second,
        // which the group then patrols between.
        Play.run("click Battle map", "mouse 214 98", "click Select toy's group", "click Order", "mouse 166 110 1", "shift on", "mouse 260 110 1", "shift off");
        int reached = 0; // all three arrive together at 80 -70, then 120 -70, then back at 80 -70
        // The loop runs at most 150 rounds of 5 ticks; the target alternates 80, 120, 80 as
        // reached rises, and it rises only when all three figures are within 4 blocks of it on
        // both axes.
        for (int t = 0; t < 150 && reached < 3; t++) {
            int x = reached % 2 == 0 ? 80 : 120;
            if (Arrays.stream(men).allMatch(m -> Math.abs(m.m_20185_() - x) < 4 && Math.abs(m.m_20189_() + 70) < 4)) reached++;
            Play.run("tick 5");
        }
        assertEquals(3, reached);
        // The name box is cleared before Alpha is typed.
        out = Play.run("click Manage groups", "clear", "type Alpha", "click Rename", "click Hold group", "screen");
        assertTrue(out.contains("Alpha | 3 toys | Hold") && out.contains("Hold ordered for Alpha."), out);
        assertTrue(Play.run("click Remove group", "screen").contains("Group removed."));
    }

    @Test
    void toolOnAToyInBattleOpensItsStatusAndOrdersActOnIt() {
        // Removing the three blocks at y -1, z -72 leaves a gap in front of the bridge layer, and
        // the Tan bunker at z -102 gives the AA gun an enemy to select.
        String out = battle(180, "hold green_army_man|use 176 -1 -76 up|hold aa_gun|use 183 -1 -76 up|hold attack_helicopter|use 187 -1 -76 up|hold bridge_layer|use 180 -1 -70 up"
                + "|setblock 179 -1 -72 minecraft:air|setblock 180 -1 -72 minecraft:air|setblock 181 -1 -72 minecraft:air|hold bunker 1 {ArmyTeam:1}|use 180 -1 -102 up", "close", "use-entity 176 0 -76");
        assertTrue(out.contains("UNIT STATUS & ORDERS") && out.contains("No eligible target in detection range"), out);
        // In order: Cycle sets the priority to Aircraft, Next enemy picks the bunker, Clear
        // returns to Automatic, and Toggle point turns point defense off.
        out = Play.run("close", "use-entity 183 0 -76", "click Cycle", "screen", "click Next enemy", "screen", "click Clear", "click Toggle point", "screen");
        assertTrue(out.matches("(?s).*Priority: Aircraft.*Target: Squad bunker #.*Target: Automatic\n.*Point defense: OFF.*"), out);
        assertTrue(Play.run("close", "use-entity 187 0 -76", "click Toggle automatic", "click Deploy flares", "screen").contains("Flares: 7 / 8 | Auto: OFF"));
        // The first Deploy bridges the gap; a second Deploy is refused with the Face a gap
        // message.
        assertTrue(Play.run("close", "use-entity 180 0 -70", "click Deploy", "screen").contains("Bridge deployed"));
        assertTrue(Play.run("click Deploy", "screen").contains("Face a gap"));
    }
}
