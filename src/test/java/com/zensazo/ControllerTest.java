/*
 * Drives the battle controller through scripted player actions and checks the screen text and the
 * block entity fields they leave behind. Each test places a controller in its own x lane, opens it
 * with the Command Tool, and clicks buttons in order: Setup before Claim, and Claim before START,
 * because START refuses an empty roster. The helper c reads the controller back from the level so
 * the asserts can inspect radius, phase, rules and roster directly. The tests cover ownership,
 * claiming and manual linking, pause and reset, orders, mission rules and presets.
 */
package com.zensazo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import standin.Game;

/** Issue 9: the Battle Controller, each test in its own x lane of z -180..-120. */
class ControllerTest {
    /**
     * The controller is looked up at y 0 because each test places it by using the top face of the
     * block at y -1; the cast fails if another kind of block entity stands there.
     */
    static BattleControllerBlockEntity c(int x, int z) { return (BattleControllerBlockEntity) Game.level.m_7702_(new BlockPos(x, 0, z)); }

    @Test
    void placeOpenCycleAndRefuseOthers() {
        String out = Play.start(-200, 0, -150, "hold battle_controller", "use -200 -1 -147 up", "use -200 0 -147 up", "click Setup");
        assertTrue(out.contains("SETUP | 0 toys | 0s") && out.contains("Build your scene, then Claim nearby."), out);
        assertTrue(Play.run("click Missions").contains("Goal: Sandbox"));
        // From this state four Radius clicks and four Time clicks land on the values asserted
        // below, and one Mode click selects Elimination.
        out = Play.run("click Setup", "click Radius", "click Radius", "click Radius", "click Radius", "click Mode", "click Time", "click Time", "click Time", "click Time");
        assertTrue(out.contains("Radius: 8") && out.contains("Mode: Elimination") && out.contains("Time: 30s"), out);
        BattleControllerBlockEntity b = c(-200, -147);
        // A random owner makes the player a stranger to the controller, so the Radius click that
        // follows must leave the radius at 8.
        b.owner = UUID.randomUUID();
        Play.run("click Radius");
        assertEquals(8, b.radius);
        assertTrue(Play.run("close", "use -200 0 -147 up").contains("This controller belongs to another player."));
    }

    @Test
    void claimNearbyAndManualLink() {
        // The two green figures stand 3 blocks from the controller and the tan one 29 blocks away
        // at z -176; Claim links 2 of the 3, and the tan one is linked by hand below.
        String out = Play.start(-137, 0, -150, "hold battle_controller", "use -140 -1 -147 up", "hold green_army_man 2", "use -142 -1 -144 up", "use -138 -1 -144 up",
                "hold tan_army_man", "use -140 -1 -176 up", "hold command_tool", "use -140 0 -147 up", "click Setup", "click Claim");
        assertTrue(out.contains("Linked 2 toys. Start saves the scene."), out);
        // Sneak-using the controller selects it for the Command Tool; using the tool on the far
        // figure then adds it, taking the roster from 2 to 3.
        out = Play.run("close", "sneak on", "use -140 0 -147 up", "use-entity -140 0 -176");
        assertTrue(out.contains("Controller selected") && out.contains("Figure linked."), out);
        assertEquals(3, c(-140, -147).rosterSize);
    }

    @Test
    void battleRunsPausesResumesResetsAndRedstoneStarts() {
        // With no figures claimed, START is refused with a hint to Claim first.
        String out = Play.start(-77, 0, -150, "hold battle_controller", "use -80 -1 -147 up", "hold command_tool", "use -80 0 -147 up", "click Setup", "click START");
        assertTrue(out.contains("No linked figures. Use Claim nearby first."), out);
        // One green and one tan figure are claimed, one Mode click changes the mode, and the
        // battle runs 40 ticks before it is paused.
        Play.run("close", "hold green_army_man", "use -82 -1 -144 up", "hold tan_army_man", "use -80 -1 -134 up", "hold command_tool", "use -80 0 -147 up",
                "click Claim", "click Mode", "click START", "tick 40", "click PAUSE");
        ArmyManEntity tan = Play.at(ArmyManEntity.class, -80, 0, -134);
        var at = tan.m_20182_();
        Play.run("tick 40");
        // Forty paused ticks must not move the tan figure at all, and it must report the PAUSED
        // state.
        assertEquals(at, tan.m_20182_());
        assertEquals(Types.BattleState.PAUSED, tan.battleState());
        // START resumes the battle; the script ticks until the controller shows Phase 3, at most
        // 6000 ticks, and then reads its Result line.
        out = Play.run("click START", "tick-until -80 0 -147 Phase 3 6000", "show -80 0 -147 Result");
        // The winner is taken to be the tan figure if it is left in the PAUSED state after the
        // battle ends, otherwise the figure nearest the green one's placement.
        ArmyManEntity won = tan.battleState() == Types.BattleState.PAUSED ? tan : Play.at(ArmyManEntity.class, -82, 0, -144);
        assertTrue(out.contains("Result: " + Types.label(won.armyTeam()) + " wins with 1 active figures!"), out);
        out = Play.run("click RESET");
        // RESET must return every actor to SETUP and to health 20.
        assertTrue(out.contains("Scene restored.") && c(-80, -147).actors().stream().allMatch(a -> a.battleState() == Types.BattleState.SETUP && a.entity().m_21223_() == 20), out);
        // A redstone block beside the controller starts the battle with no click, leaving the
        // phase at RUNNING.
        Play.run("close", "setblock -79 0 -147 minecraft:redstone_block");
        assertEquals(BattleControllerBlockEntity.RUNNING, c(-80, -147).phase);
    }

    @Test
    void allHoldStopsButFiresAndAllAdvanceMoves() {
        // The green and tan figures face each other 40 blocks apart along z; ALL HOLD is ordered
        // right after START and 60 ticks pass.
        String out = Play.start(-17, 0, -150, "hold battle_controller", "use -20 -1 -150 up", "hold green_army_man", "use -22 -1 -170 up", "hold tan_army_man", "use -22 -1 -130 up",
                "hold command_tool", "use -20 0 -150 up", "click Setup", "click Claim", "click START", "click Orders", "click ALL HOLD", "tick 60");
        assertTrue(out.contains("Hold position ordered for 2 ground / naval units."), out);
        ArmyManEntity green = Play.at(ArmyManEntity.class, -22, 0, -170), tan = Play.at(ArmyManEntity.class, -22, 0, -130);
        // Under hold the green figure stays on its placed block centre, z -169.5.
        assertEquals(-169.5, green.m_20189_(), 1e-6);
        assertTrue(Play.run("click ALL ADVANCE", "tick 60").contains("Advance ordered for 2"));
        // After 60 ticks of advance the green figure has moved more than 3.5 blocks toward +z and
        // the tan one more than 4.5 toward -z, and they are under 24 blocks apart (squared
        // distance below 576).
        assertTrue(green.m_20189_() > -166 && tan.m_20189_() < -134 && green.m_20238_(tan.m_20182_()) < 24 * 24);
        Play.run("click ALL HOLD");
        var at = green.m_20182_();
        // The combined health is compared after 100 held ticks: it must fall while green's z grows
        // by no more than 0.1.
        float health = green.m_21223_() + tan.m_21223_();
        Play.run("tick 100");
        assertTrue(green.m_20189_() <= at.f_82481_ + .1 && green.m_21223_() + tan.m_21223_() < health); // hit back, not advancing
    }

    @Test
    void missionRulesAreSetAndCheckedAtStart() {
        // The clicks step through the Missions and Options settings; START is then refused because
        // the Defend mission needs a linked Green bunker, and the rules keep the chosen values.
        String out = Play.start(40, 0, -150, "hold battle_controller", "use 40 -1 -147 up", "hold command_tool", "use 40 0 -147 up", "click Setup", "click Missions", "click Goal", "click Goal",
                "click Capture", "click Components", "click Options", "click Damage", "click Speed", "click Setup", "click START");
        assertTrue(out.contains("Defend needs a linked Green bunker."), out);
        FinalBattle r = c(40, -147).rules;
        assertTrue(r.mission == FinalBattle.Mission.DEFEND && r.goal == 125 && r.components && r.damage == 2 && r.slow, out);
    }

    @Test
    void presetPlacesLinkedTankClash() {
        // Place is refused in survival; the message names both conditions, Creative mode and an
        // empty Setup controller.
        String out = Play.start(103, 0, -150, "hold battle_controller", "use 100 -1 -150 up", "hold command_tool", "use 100 0 -150 up", "click Missions", "click Place");
        assertTrue(out.contains("Presets need Creative mode and an empty Setup controller."), out);
        // In Creative the Tank clash preset is placed and linked to the controller: 12 toys, 4 of
        // them vehicles.
        out = Play.run("creative on", "click Preset", "click Rotate", "click Place");
        assertTrue(out.contains("Placed Tank clash. Review orders, then Start.") && out.contains("SETUP | 12 toys"), out);
        assertEquals(4, c(100, -150).actors().stream().filter(a -> a instanceof DioramaVehicleEntity).count());
    }
}
