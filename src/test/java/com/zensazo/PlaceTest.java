/*
 * Checks placing toys from items (figures, vehicles and scenery blocks) and opening the model
 * catalogue. Each test starts the player at a fixed spot in survival, uses items on block tops,
 * and reads back the placed entity or block state. Where there is no room, placement is refused
 * with a message and the held stack keeps its count; an accepted placement consumes the item. The
 * free helper probes collision boxes to check the shapes of scenery blocks.
 */
package com.zensazo;

import static org.junit.jupiter.api.Assertions.*;

import com.zensazo.client.ModelCatalogueScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.Actions;
import standin.Game;
import standin.Host;

class PlaceTest {
    @Test
    void figureStandsFrozenFacingThePlayerWhereThereIsRoom() {
        Play.start(-100, 0, -220, "hold tan_army_man 2", "use -100 -1 -216 up", "hold kneeling_bazooka", "use -98 -1 -216 up");
        ArmyManEntity man = Play.at(ArmyManEntity.class, -100, 0, -216), bazooka = Play.at(ArmyManEntity.class, -98, 0, -216);
        assertEquals(Types.ArmyTeam.TAN, man.armyTeam());
        assertEquals(Types.BattleState.SETUP, man.battleState());
        // Placed on the block at x -100, z -216, the figure stands on that block's centre, x
        // -99.5, z -215.5, 0.02 above y 0.
        assertTrue(man.m_20182_().m_82554_(new Vec3(-99.5, .02, -215.5)) < 1e-6);
        // The player faces yaw 0 after start, so a figure turned to 180 faces back toward them.
        assertEquals(180, man.m_146908_(), 1e-3);
        assertEquals(FigureStyle.KNEELING_BAZOOKA, bazooka.figureStyle());
        assertEquals(Types.UnitRole.BAZOOKA, bazooka.role());
        // Using the north side of a stone block that fills the spot is refused, and both items
        // stay in hand.
        String out = Play.run("hold tan_army_man 2", "setblock -96 0 -216 minecraft:stone", "use -96 0 -216 north");
        assertTrue(out.contains("Leave enough room for the figure."), out);
        assertEquals(2, Game.player.m_21205_().getCount());
    }

    @Test
    void vehicleTakesItsItemNbtShipFloatsAndSiloNeedsAShaft() {
        Play.start(-60, 0, -220, "hold patton_tank 1 {ArmyTeam:1,PlasticColor:255}", "use -60 -1 -216 up");
        DioramaVehicleEntity tank = Play.at(DioramaVehicleEntity.class, -60, 0, -216);
        assertEquals(VehicleKind.TANK, tank.kind());
        assertEquals(Types.BattleState.SETUP, tank.battleState());
        assertEquals(Types.ArmyTeam.TAN, tank.armyTeam());
        // The item's ArmyTeam 1 made the tank tan, and its PlasticColor 255 became the colour.
        assertEquals(255, tank.color());
        assertTrue(Game.player.m_21205_().isEmpty());
        // Lays a water pool at y -1 over x -63..-57 and z -236..-222 for the destroyer to float
        // on.
        for (int x = -63; x <= -57; x++) for (int z = -236; z <= -222; z++) Actions.setBlock(new BlockPos(x, -1, z), Blocks.f_49990_.m_49966_());
        Play.run("move -59.5 0 -236.5", "look 0 25", "hold destroyer", "use -60 -2 -232 up");
        DioramaVehicleEntity ship = Play.at(DioramaVehicleEntity.class, -60, 0, -232);
        assertEquals(VehicleKind.DESTROYER, ship.kind());
        // The ship floats below y 0: 8 / 9.0 - 1.12 is about -0.231.
        assertEquals(8 / 9.0 - 1.12, ship.m_20186_(), 1e-3);
        // With a stone block set at -40 1 -216, placing the silo at -41 is refused for want of a
        // clear 3-block-deep shaft, and the vehicle nearest that spot is not of a silo kind.
        String out = Play.run("move -40 0 -220", "setblock -40 1 -216 minecraft:stone", "hold missile_silo", "use -41 -1 -216 up");
        assertTrue(out.contains("Silo needs a clear 3-block-deep shaft"), out);
        assertFalse(Play.at(DioramaVehicleEntity.class, -41, 0, -216).kind().silo());
    }

    @Test
    void sceneryStandsWithThePlayersFacingAndItsShape() {
        // Looking at yaw 90 places the scenery facing east; the first green figure is aimed at the
        // barricade's block and refused, and the second goes one block north of it.
        String out = Play.start(-20, 0, -220, "look 90 0", "hold trench_straight", "use -20 -1 -216 up", "hold barricade", "use -18 -1 -216 up",
                "hold sandbags", "use -16 -1 -216 up", "hold airfield_light", "use -14 -1 -216 up", "hold green_army_man 2", "use -18 -1 -216 up", "use -18 -1 -217 up");
        assertTrue(out.contains("Leave enough room for the figure."), out);
        assertNotNull(Play.at(ArmyManEntity.class, -18, 0, -217));
        // Both the trench and the airfield light took the player's facing.
        assertEquals("east", Game.level.m_8055_(new BlockPos(-20, 0, -216)).m_61143_(BattlefieldBlock.f_54117_).toString());
        assertEquals("east", Game.level.m_8055_(new BlockPos(-14, 0, -216)).m_61143_(BattlefieldBlock.f_54117_).toString());
        assertTrue(free(-20, .1, -215.7, -19, .9, -215.3)); // along the trench: open
        assertFalse(free(-19.6, .1, -216, -19.4, .9, -215.9)); // its side wall
        // The sandbags collide low down in their block but leave the space from 0.6 up open.
        assertFalse(free(-15.6, .1, -215.6, -15.4, .4, -215.4));
        assertTrue(free(-15.6, .6, -215.6, -15.4, .9, -215.4)); // over the sandbags
        // The light's post blocks the low box at its centre.
        assertFalse(free(-13.6, .1, -215.6, -13.4, .3, -215.4));
        assertTrue(free(-13.6, .4, -215.6, -13.4, .9, -215.4)); // over the light's post
    }

    /**
     * True when the level reports no collision within the box; no entity is excluded.
     */
    private static boolean free(double x0, double y0, double z0, double x1, double y1, double z1) {
        return Game.level.m_45756_(null, new AABB(x0, y0, z0, x1, y1, z1));
    }

    @Test
    void catalogueOpensInTheAirAndBrowses() throws Exception {
        // Using the Command Tool at nothing opens the catalogue on the first of its 73 models.
        String out = Play.start(0, 0, -200, "hold command_tool", "use");
        assertTrue(out.contains("ARMY MEN / SCULPT COLLECTION") && out.contains("01 / 73   Standing rifleman"), out);
        // One Next, a 40-pixel drag, one scroll step and one Color click; the asserts then read
        // the yaw, the zoom and, through reflection, the private palette field.
        out = Play.run("click Next", "drag 100 100 140 100", "scroll 100 100 1", "click Color", "screen");
        assertTrue(out.contains("02 / 73   Kneeling rifleman"), out);
        ModelCatalogueScreen screen = (ModelCatalogueScreen) Host.client().f_91080_;
        // The yaw expected after the drag is 145 + 28 = 173.
        assertEquals(145 + 28, screen.yaw, 1e-3);
        assertEquals(1.1, screen.zoom, 1e-3);
        var palette = ModelCatalogueScreen.class.getDeclaredField("palette");
        palette.setAccessible(true);
        assertEquals(1, palette.getInt(screen));
    }
}
