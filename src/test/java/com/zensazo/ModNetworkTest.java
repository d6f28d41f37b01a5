/*
 * Checks that clicking Class on the figure setup screen, opened by using the Command Tool on a
 * placed green figure, changes the figure's role from Rifleman to Machine gunner both in the level
 * and on the screen.
 */
package com.zensazo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ModNetworkTest {
    @Test
    void figureSetupButtonChangesTheFigureThroughTheChannel() {
        String out = Play.start(200, 0, -34, "hold green_army_man", "use 200 -1 -30 up", "hold command_tool", "use-entity 200 0 -30");
        assertTrue(out.contains("FIGURE SETUP") && out.contains("Class: Rifleman"), out);
        out = Play.run("click Class");
        assertEquals(Types.UnitRole.MACHINE_GUNNER, Play.at(ArmyManEntity.class, 200, 0, -30).role());
        assertTrue(out.contains("Class: Machine gunner"), out);
    }
}
