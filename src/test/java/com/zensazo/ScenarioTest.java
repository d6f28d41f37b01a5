/*
 * Drives the battle controller's Scenarios, Setup and Orders pages through scripted player
 * commands and checks the text those screens show. The tests cover saving a scene and loading it
 * shifted at a second controller, exporting a scenario to a file and importing it, and the live
 * battle report of a started battle. Each test builds its world with Play.start or Play.run
 * command lines and inspects the returned screen text or the entities found with Play.at.
 */
package com.zensazo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;

class ScenarioTest {
    /** A controller at X 0 -80 claiming three Green figures, with its Scenarios page open and the name box cleared. */
    static String scene(int x) {
        // The controller goes at x -1 -80 and the three figures at (x-2, -76), (x, -76) and (x+2,
        // -75); for x = -220 they stand at -222, -220 and -218, which the load test relies on.
        return Play.start(x, 0, -84, "hold battle_controller", "use " + x + " -1 -80 up", "hold green_army_man 3", "use " + (x - 2) + " -1 -76 up",
                "use " + x + " -1 -76 up", "use " + (x + 2) + " -1 -75 up", "hold command_tool", "use " + x + " 0 -80 up", "click Setup", "click Claim nearby", "click Scenarios", "clear");
    }

    /**
     * Only the output of the final mouse move and screen commands is returned, so a message from
     * the given lines counts only if the screen still shows it then.
     */
    static String notice(String... lines) { Play.run(lines); return Play.run("mouse 220 12", "screen"); }

    @Test
    void savedSceneLoadsShiftedAtAFreshController() {
        scene(-220);
        assertTrue(notice("type Test", "click Save scene").contains("Scenario saved"));
        // The second controller stands at X -160 with the X offset toggled; the first load is
        // refused outside Creative, so the order of the next two checks matters.
        Play.run("close", "move -160 0 -84", "hold battle_controller", "use -160 -1 -80 up", "hold command_tool", "use -160 0 -80 up", "click Scenarios", "click X offset");
        assertTrue(notice("click Load at offset").contains("Loading needs Creative mode"));
        assertTrue(notice("creative on", "click Load at offset").contains("Loaded Test: 3 toys and 0 flags."));
        // The positions are the figures placed by scene(-220); each original must remain, and its
        // copy's m_20182_ must equal the original's shifted by 68, 0, 0.
        for (int[] p : new int[][] { { -222, -76 }, { -220, -76 }, { -218, -75 } }) {
            ArmyManEntity before = Play.at(ArmyManEntity.class, p[0], 0, p[1]), after = Play.at(ArmyManEntity.class, p[0] + 68, 0, p[1]);
            assertEquals(before.m_20182_().m_82520_(68, 0, 0), after.m_20182_());
        }
    }

    @Test
    void exportedFileImportsIntoAnotherSlotAndBadFilesAreRefused() throws Exception {
        // The file is deleted first so that the first export finds a new name and the second
        // export of demo is refused.
        Path dir = FMLPaths.CONFIGDIR.get().resolve("zensazo/scenarios");
        Files.deleteIfExists(dir.resolve("demo.snbt"));
        scene(-100);
        Play.run("type demo", "click Save scene");
        assertTrue(notice("click Export new file").contains("Exported config/zensazo/scenarios/demo.snbt"));
        assertTrue(Files.readString(dir.resolve("demo.snbt")).contains("Toys"));
        assertTrue(notice("click Export new file").contains("Export failed: choose a new file name"));
        // Next slot moves the import target to slot 2, away from the slot the scene was saved in,
        // and importing requires Creative mode.
        Play.run("creative on", "click Next slot");
        String out = notice("click Import file to slot");
        assertTrue(out.contains("Imported demo.snbt into slot 2.") && out.contains("Slot 2: demo | 3 toys"), out);
        // A truncated SNBT text and a name with no file both give the same failure message.
        Files.writeString(dir.resolve("bad.snbt"), "{Schema:1,Toys:[{X:");
        for (String name : new String[] { "bad", "nothere" })
            assertTrue(notice("clear", "type " + name, "click Import file to slot").contains("Import failed: check the scenario file and format."));
    }

    @Test
    void liveReportCountsLossesShotsAndTimedEvents() {
        // A Green tank near the controller faces two Tan figures at (-41, -62) and (-39, -62);
        // before any tick both Tan columns read 0.
        String out = Play.start(-40, 0, -84, "hold battle_controller", "use -40 -1 -80 up", "hold patton_tank", "use -40 -1 -76 up", "hold tan_army_man 2", "use -41 -1 -62 up",
                "use -39 -1 -62 up", "hold command_tool", "use -40 0 -80 up", "click Setup", "click Claim nearby", "click START", "click Orders", "click Live battle report");
        assertTrue(out.contains("LIVE BATTLE REPORT") && out.contains("Tan           0         0"), out);
        out = Play.run("tick 200", "screen");
        // After 200 ticks the Tan row's first column must be 2, Green's second column 1 to 9, and
        // at least one timed loss line must appear.
        assertTrue(out.matches("(?s).*Green         0         [1-9].*Tan           2 .*\\d+s: Tan lost Rifleman\n.*"), out);
        Play.run("click Back", "click Setup"); // the controller remembers the page: leave it on Setup
    }
}
