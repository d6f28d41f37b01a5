package com.zensazo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ModNetworkTest {
    @Test
    void figureSetupButtonChangesTheFigureThroughTheChannel() {
        String out = Play.run("move 100 0 96", "hold green_army_man", "use 100 -1 100 up", "hold command_tool", "use-entity 100 0 100");
        assertTrue(out.contains("FIGURE SETUP") && out.contains("Class: Rifleman"), out);
        out = Play.run("click Class");
        assertEquals(Types.UnitRole.MACHINE_GUNNER, Play.at(ArmyManEntity.class, 100, 0, 100).role());
        assertTrue(out.contains("Class: Machine gunner"), out);
    }
}
