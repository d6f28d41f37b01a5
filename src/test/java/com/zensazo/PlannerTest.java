/*
 * Checks the formation planner screen opened by sneak-using the Command Tool. open places green
 * figures on z 60 at offsets from a base x kept in b, then opens the planner; at and team read
 * figures back by offset, choosing the figure nearest the given spot. Clicks and drags use screen
 * pixels, tied to the map by the class comment: x 111 is the base column and y 119 the row z 60.5.
 * Each edit is checked by its effect on the figures, and through undo and redo.
 */
package com.zensazo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import standin.Client;

/** The formation planner (sneak-use of the Command Tool) with toys on z=60 at B+x; on the fitted map z 60.5 is y=119, x B+0.5 is 111. */
class PlannerTest {
    static int b;
    static String open(int base, int... xs) {
        // Start also resets b, so at and team refer to this test's lane; the figures sit on z 60
        // because each use hits the top of the block at y -1.
        Play.start(b = base, 0, 56, "hold green_army_man 9");
        for (int x : xs) Play.run("use " + (b + x) + " -1 60 up");
        return Play.run("hold command_tool", "sneak on", "use");
    }
    static ArmyManEntity at(int x, int z) { return Play.at(ArmyManEntity.class, b + x, 0, z); }
    /**
     * The team as its ordinal, so 0 and 1 can be compared as text.
     */
    static int team(int x) { return at(x, 60).armyTeam().ordinal(); }

    @Test
    void bulkEditThenUndoAndRedo() {
        assertTrue(open(-220, -4, -2, 0, 2, 4).contains("FormationScreen"));
        Play.run("click Tools", "click Undo");
        assertTrue(Client.describeScreen().contains("Nothing to undo."));
        // A drag over an empty part of the map selects nothing.
        Play.run("click Edit", "drag 20 60 30 70");
        assertTrue(Client.describeScreen().contains("Nothing selected."));
        Play.run("click All");
        assertTrue(Client.describeScreen().contains("Selected 5 toys"));
        // The drag box 75..150 by 110..130 takes in the figures at offsets -2, 0 and 2 but not -4
        // and 4, and Cycle army moves those three from team 0 to 1.
        String out = Play.run("drag 75 110 150 130", "click Cycle army");
        assertTrue(out.contains("3 selected") && out.contains("Updated 3 toys."), out);
        assertEquals("0 1 1 1 0", team(-4) + " " + team(-2) + " " + team(0) + " " + team(2) + " " + team(4));
        ArmyManEntity u = at(0, 60);
        float yaw = u.m_146908_();
        // Turn toys with the mouse at the base column turns the selection by 15; Add waypoint at
        // the same spot gives the centre figure a first waypoint at z 56.
        Play.run("click Turn toys", "mouse 111 80 1", "click Add waypoint");
        assertEquals(yaw + 15, u.m_146908_(), 0.1);
        assertEquals(56, u.route().get(0).m_123343_());
        // With the mouse at x 175 on row z 60.5, Arrange fails and nothing moves.
        out = Play.run("mouse 175 119 1", "click Tools", "click Arrange");
        assertTrue(out.contains("Formation blocked or outside range. No toys moved."), out);
        // Three undos reach back past the army cycle, so the centre figure is team 0 again; one
        // redo reapplies the cycle.
        Play.run("click Undo", "click Undo", "click Undo");
        assertEquals(0, team(0));
        Play.run("click Redo");
        assertEquals(1, team(0));
        Play.run("sneak off", "close");
    }

    @Test
    void arrangeInALineAndTurnTheGroup() {
        open(-120, -4, -2, 2, 4);
        // Three scroll steps down over the base spot and a mouse press at y 170 set the formation;
        // Arrange then lines the four figures up on one z, 10 blocks past z 60.5.
        Play.run("click All", "click Tools", "scroll 111 119 -1", "scroll 111 119 -1", "scroll 111 119 -1", "mouse 111 170 1");
        String out = Play.run("click Arrange");
        assertTrue(out.contains("Formation arranged with 2 blocks of clearance."), out);
        double z = at(-4, 70).m_20189_();
        for (int x = -4; x <= 4; x += 2) assertEquals(z, at(x, 70).m_20189_(), 1e-6);
        // The new row is at about z 70.5, which is why at is asked for z 70 from here on.
        assertEquals(10, z - 60.5, 0.01);
        // Group +90 turns the line so the figure nearest the base column stands on it, at x b +
        // 0.5, and off the old row by more than half a block.
        Play.run("click Group +90");
        ArmyManEntity u = at(0, 70);
        assertEquals(b + 0.5, u.m_20185_(), 0.01);
        assertTrue(Math.abs(u.m_20189_() - z) > 0.5);
        Play.run("sneak off", "close");
    }

    @Test
    void blueprintSaveLoadAndPasteRotated() {
        open(220, -2, 0, 2);
        // The planner is reopened from a controller at 220, 0, 52; the three figures are selected
        // and copied into slot 1, and then slots 2 to 5 are clicked on the save screen.
        Play.run("close", "sneak off", "hold battle_controller", "use 220 -1 52 up", "hold command_tool", "use 220 0 52 up", "click Formation Planner", "hold minecraft:air", "click All", "click Save blueprint", "click Slot: 1", "click Copy selection", "click Slot: 2", "click Slot: 3", "click Slot: 4", "click Slot: 5");
        assertTrue(Play.run("click Load blueprint").contains("Slot 1: My formation (3)"));
        Play.run("mouse 111 80 1", "click Paste: 0");
        // Pasting is refused outside Creative.
        assertTrue(Play.run("click Paste at cross").contains("Pasting creates new toys and requires Creative mode."));
        String out = Play.run("creative on", "click Paste at cross");
        assertTrue(out.contains("Pasted 3 toys. Claim them with a controller when ready."), out);
        // The pasted copies stand in a column along z, at 54, 56 and 58 on the base x, where the
        // original row ran along x.
        for (int z = 54; z <= 58; z += 2) assertEquals(b + 0.5, at(0, z).m_20185_(), 1e-6);
        Play.run("click Tools", "click Undo");
        // Undo removes the pasted toys, so the figure nearest z 54 on the base column is the
        // original one at z 60.5.
        assertEquals(60.5, at(0, 54).m_20189_(), 1e-6);
        Play.run("sneak off", "creative off", "close");
    }
}
