/*
 * Exercises the command tool on toys before a battle: each setup button changes one field of the
 * figure or vehicle, Pick up removes the toy and returns an item that places it again with the
 * same settings, and tool clicks on blocks add waypoints or an MLRS strike marker, which sneaking
 * clears. A figure whose placer is another UUID is refused instead of opening its screen. Vehicles
 * have extra pages per kind, such as flight, depth and missile screens.
 */
package com.zensazo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.Game;

class SetupTest {
    /** Selects the hotbar slot that holds the given item, as the number keys do. */
    private static void select(String id) {
        // The first of the nine hotbar slots whose ItemStack text contains the id wins; select is
        // used after Pick up, when the returned item has to be held before placing it.
        for (int i = 0; i < 9; i++) if (Game.player.inventory.get(i).toString().contains(id)) { Game.player.selected = i; return; }
        fail("no " + id);
    }

    @Test
    void figureSetupButtonsChangeTheFigureAndPickUpGivesItBack() {
        // Each button is clicked once; the block use after close adds one waypoint to the edited
        // figure, which is why the screen then shows Waypoints: 1.
        String out = Play.start(100, 0, -220, "hold green_army_man", "use 100 -1 -216 up", "hold command_tool", "use-entity 100 0 -216",
                "click Army", "click Squad", "click Sculpt", "click Order", "click Class", "click Turn +", "click Collision", "close", "use 100 -1 -213 up", "use-entity 100 0 -216");
        ArmyManEntity man = Play.at(ArmyManEntity.class, 100, 0, -216);
        for (String shown : new String[] { "FIGURE SETUP", "Army: Tan", "Squad: 2", "Sculpt: Kneeling rifleman", "Order: Advance", "Class: Machine gunner", "Facing 195", "Collision: Off", "Waypoints: 1" })
            assertTrue(out.contains(shown), shown + "\n" + out);
        assertEquals(Types.ArmyTeam.TAN, man.armyTeam());
        // The screen shows Squad: 2 while squad() returns 1.
        assertEquals(1, man.squad());
        assertEquals(FigureStyle.KNEELING_RIFLEMAN, man.figureStyle());
        assertEquals(Types.BattleOrder.ADVANCE, man.order());
        assertEquals(Types.UnitRole.MACHINE_GUNNER, man.role());
        assertEquals(195, man.m_146908_(), 1e-3);
        assertFalse(man.collision());
        // The Waypoints button empties the route outright.
        out = Play.run("click Waypoints");
        assertTrue(out.contains("Waypoints: 0") && man.route().isEmpty(), out);
        Play.run("click Pick up");
        assertTrue(man.m_213877_());
        // The returned item is a tan_army_man, and the new figure keeps the army, role and sculpt
        // of the one picked up.
        select("tan_army_man");
        Play.run("use 100 -1 -210 up");
        ArmyManEntity back = Play.at(ArmyManEntity.class, 100, 0, -210);
        assertEquals(Types.ArmyTeam.TAN, back.armyTeam());
        assertEquals(Types.UnitRole.MACHINE_GUNNER, back.role());
        assertEquals(FigureStyle.KNEELING_RIFLEMAN, back.figureStyle());
        Play.run("hold green_army_man", "use 104 -1 -216 up");
        // Giving the new figure a random placer makes it someone else's, so the tool must refuse
        // it and open no screen.
        Play.at(ArmyManEntity.class, 104, 0, -216).placer = UUID.randomUUID();
        out = Play.run("hold command_tool", "use-entity 104 0 -216");
        assertTrue(out.contains("Only your figures in setup can be edited.") && !out.contains("screen opened"), out);
    }

    @Test
    void vehicleSetupDyeAndPickUp() {
        String out = Play.start(140, 0, -220, "hold patton_tank", "use 140 -1 -216 up", "hold command_tool", "use-entity 140 0 -216",
                "click Army", "click Order", "click Turn +", "close", "hold minecraft:red_dye", "use-entity 140 0 -216");
        DioramaVehicleEntity tank = Play.at(DioramaVehicleEntity.class, 140, 0, -216);
        for (String shown : new String[] { "VEHICLE SETUP", "Army: Tan", "Order: Advance", "Waypoints: 0 / Clear", "Live status" }) assertTrue(out.contains(shown), shown + "\n" + out);
        assertEquals(Types.BattleOrder.ADVANCE, tank.order());
        assertEquals(195, tank.m_146908_(), 1e-3);
        assertEquals(0xB02E26, tank.color());
        Play.run("hold command_tool", "use-entity 140 0 -216", "click Pick up");
        assertTrue(tank.m_213877_());
        select("patton_tank");
        Play.run("use 140 -1 -210 up");
        DioramaVehicleEntity back = Play.at(DioramaVehicleEntity.class, 140, 0, -210);
        assertEquals(VehicleKind.TANK, back.kind());
        assertEquals(Types.ArmyTeam.TAN, back.armyTeam());
        assertEquals(0xB02E26, back.color());
        // Three Flight clicks show three different modes and return flightMode to 0.
        out = Play.run("hold twin_tail_jet", "use 150 -1 -216 up", "hold command_tool", "use-entity 150 0 -216", "click Flight", "click Flight", "click Flight");
        assertTrue(out.contains("Flight: Orbit and strafe") && out.contains("Flight: Route flyover") && out.contains("Flight: Land at last waypoint"), out);
        assertEquals(0, Play.at(DioramaVehicleEntity.class, 150, 0, -216).flightMode);
        // One Depth click turns dive off.
        out = Play.run("close", "hold submarine", "use 160 -1 -216 up", "hold command_tool", "use-entity 160 0 -216", "click Depth");
        assertTrue(out.contains("Depth: Dive when active") && out.contains("Depth: Remain surfaced"), out);
        assertFalse(Play.at(DioramaVehicleEntity.class, 160, 0, -216).combined.dive);
        // The MLRS opens its own missile screen with a Fire salvo button instead of the common
        // vehicle page.
        out = Play.run("close", "hold tracked_mlrs", "use 170 -1 -216 up", "hold command_tool", "use-entity 170 0 -216");
        assertTrue(out.contains("Tracked MLRS (MissileScreen)") && out.contains("Fire salvo"), out);
    }

    @Test
    void toolPlotsAndClearsAFiguresWaypoints() {
        // After the screen is closed, each tool use on a block adds a waypoint at the block above
        // it (y 0) to the figure opened last; the third use reports Waypoint 3.
        String out = Play.start(60, 0, -240, "hold green_army_man", "use 60 -1 -236 up", "hold command_tool", "use-entity 60 0 -236", "close",
                "use 60 -1 -232 up", "use 62 -1 -232 up", "use 64 -1 -232 up");
        ArmyManEntity man = Play.at(ArmyManEntity.class, 60, 0, -236);
        assertTrue(out.contains("Waypoint 3 added."), out);
        assertEquals(3, man.route().size());
        assertEquals(new BlockPos(64, 0, -232), man.route().get(2));
        // A sneaking use on a block clears the whole route.
        out = Play.run("sneak on", "use 60 -1 -232 up");
        assertTrue(out.contains("Waypoints cleared.") && man.route().isEmpty(), out);
    }

    @Test
    void toolSetsAndClearsAnMlrsStrikeMarker() {
        // For an MLRS, a tool use on block 20 -1 -206 sets the strike marker one block up at 20 0
        // -206.
        String out = Play.start(20, 0, -240, "hold tracked_mlrs", "use 20 -1 -236 up", "hold command_tool", "use-entity 20 0 -236", "close", "use 20 -1 -206 up");
        DioramaVehicleEntity mlrs = Play.at(DioramaVehicleEntity.class, 20, 0, -236);
        assertTrue(out.contains("Strike marker: 20, 0, -206"), out);
        assertEquals(new BlockPos(20, 0, -206), mlrs.missiles.mark);
        out = Play.run("sneak on", "use 20 -1 -206 up");
        assertTrue(out.contains("Strike marker cleared.") && mlrs.missiles.mark == null, out);
    }
}
