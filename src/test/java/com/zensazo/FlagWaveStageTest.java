/*
 * Checks capture flags, reinforcement waves and mission stages on controllers at z -150, each test
 * in its own x lane. Flags are linked either with the Command Tool after selecting the controller
 * or through the reinforcements screen. Waves are accepted at START only in Continuous mode, and
 * stages follow one another while the battle ticks. The helper c reads the controller's invasion
 * state and actors back for the asserts.
 */
package com.zensazo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import standin.Game;

/** Issue 10: capture flags, reinforcement waves and mission stages, each test in its own x lane of z -180..-120. */
class FlagWaveStageTest {
    /**
     * Every controller in this class sits at y 0, z -150, so only x is needed.
     */
    static BattleControllerBlockEntity c(int x) { return (BattleControllerBlockEntity) Game.level.m_7702_(new BlockPos(x, 0, -150)); }

    @Test
    void toolLinksFlagAndLoneTanTakesIt() {
        String out = Play.start(223, 0, -150, "hold battle_controller", "use 220 -1 -150 up", "hold capture_flag", "use 220 -1 -140 up", "hold command_tool", "use 220 0 -140 up");
        // Using the tool on the flag before any controller is selected is refused.
        assertTrue(out.contains("Select your controller with the Command Tool first."), out);
        // Sneak-use selects the controller; after sneaking stops, the same tool use on the flag
        // links it as a capture point.
        out = Play.run("sneak on", "use 220 0 -150 up", "sneak off", "use 220 0 -140 up");
        assertTrue(out.contains("Capture point linked."), out);
        Play.run("hold tan_army_man", "use 221 -1 -140 up", "hold command_tool", "use 220 0 -150 up", "click Setup", "click Claim", "click START", "tick 180");
        BlockPos flag = new BlockPos(220, 0, -140);
        // After 180 ticks the flag's TEAM state is still 0; after 60 more it is 2 and the tan side
        // has scored, and RESET sets the flag back to 0.
        assertEquals(0, Game.level.m_8055_(flag).m_61143_(CaptureFlagBlock.TEAM));
        Play.run("tick 60");
        assertEquals(2, Game.level.m_8055_(flag).m_61143_(CaptureFlagBlock.TEAM));
        assertTrue(c(220).invasion.scores[1] > 0);
        Play.run("click RESET");
        assertEquals(0, Game.level.m_8055_(flag).m_61143_(CaptureFlagBlock.TEAM));
    }

    @Test
    void wavesAddCopiesOnlyInContinuousMode() {
        // Two tan figures are claimed; waves are enabled and set with three Every clicks, one Wave
        // size click and one Army click, nearby flags are claimed, and one Mode click comes before
        // START.
        String out = Play.start(163, 0, -150, "hold battle_controller", "use 160 -1 -150 up", "hold capture_flag", "use 160 -1 -140 up", "hold tan_army_man 2", "use 156 -1 -160 up",
                "use 164 -1 -160 up", "hold command_tool", "use 160 0 -150 up", "click Setup", "click Claim", "click Orders", "click Reinforcements", "click Waves", "click Every", "click Every",
                "click Every", "click Wave size", "click Army", "click Claim nearby flags", "click Back", "click Setup", "click Mode", "click START");
        assertTrue(out.contains("Waves require Continuous mode. Change mode or disable waves."), out);
        InvasionSystems i = c(160).invasion;
        // The refused START still leaves the wave settings stored: interval 15, batch 8, team cap
        // 64 and one capture point.
        assertTrue(i.waves && i.interval == 15 && i.batch == 8 && i.teamCap == 64 && i.points.size() == 1);
        // Two more Mode clicks reach a mode START accepts; within 300 ticks the first wave adds 2
        // copies, so the roster grows from 2 to 4.
        out = Play.run("click Mode", "click Mode", "click START", "click Orders", "click Reinforcements", "tick 300", "screen");
        assertTrue(out.contains("Wave 1 | Added 2"), out);
        assertEquals(4, c(160).actors().size());
    }

    @Test
    void missionStagesRunInOrder() {
        // Two stages are added; on stage 2 the Army and Wave buttons are clicked once each, giving
        // Tan and Completed.
        String out = Play.start(-232, 0, -150, "hold battle_controller", "use -235 -1 -150 up", "hold tan_army_man", "use -235 -1 -160 up", "hold command_tool", "use -235 0 -150 up",
                "click Setup", "click Claim", "click Missions", "click Mission stages", "click Add stage", "click Add stage", "click Next", "click Army", "click Wave:", "screen");
        assertTrue(out.contains("Stage 2 / 2") && out.contains("Army: Tan") && out.contains("Wave: Completed"), out);
        // Stage 2 is active by tick 620; 600 ticks later the sequence is complete but the scene
        // keeps running.
        out = Play.run("click Back", "click Setup", "click START", "tick 620", "show -235 0 -150 Result");
        assertTrue(out.contains("Result: Stage 2 active."), out);
        out = Play.run("tick 600", "show -235 0 -150 Result");
        assertTrue(out.contains("Result: Mission sequence complete. Continuous scene remains active."), out);
        // The roster holds 2 actors when the sequence ends.
        assertEquals(2, c(-235).actors().size());
    }
}
