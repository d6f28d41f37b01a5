/*
 * Tests transports: a truck loads a squad into its cargo, unloads it, and in battle drives to its
 * waypoint, where the squad gets out and advances. A landing craft in a pool takes a tank and a
 * squad, sails to the beach, lowers its ramp and lands the figures and then the tank. The men and
 * pool helpers are also imported by ShipTest.
 */
package com.zensazo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import standin.Actions;
import standin.Game;
import standin.Host;

class TransportTest {

    /** The live figures within r blocks (horizontally) of x z. */
    static List<ArmyManEntity> men(double x, double z, double r) {
        // Removed entities are skipped, only x and z are compared, and a figure exactly r away is
        // left out.
        List<ArmyManEntity> men = new ArrayList<>();
        for (Entity e : Game.level.m_8583_()) if (e instanceof ArmyManEntity m && !m.m_213877_() && Math.hypot(m.m_20185_() - x, m.m_20189_() - z) < r) men.add(m);
        return men;
    }

    /** Water over x0..x1, z0..z1, y -3..-1, as /setblock would; the stone at y -4 stays as the bottom. */
    static void pool(int x0, int x1, int z0, int z1) { Host.start();
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) for (int y = -3; y < 0; y++) Actions.setBlock(new BlockPos(x, y, z), Blocks.f_49990_.m_49966_());
    }

    @Test
    void truckLoadsASquadCarriesItAndUnloadsItAtTheWaypoint() {
        // The four figures stand within two blocks of z 182; Load squad takes all of them, leaving
        // none within 8 blocks and four in cargo.
        String out = Play.start(-190, 0, 176, "hold transport_truck", "use -190 -1 180 up", "hold green_army_man 4",
                "use -192 -1 182 up", "use -191 -1 182 up", "use -189 -1 182 up", "use -188 -1 182 up", "hold command_tool", "use-entity -190 0 180", "click Load squad");
        DioramaVehicleEntity truck = Play.at(DioramaVehicleEntity.class, -190, 0, 180);
        assertTrue(out.contains("Load squad (4/8)") && men(-190, 181, 8).isEmpty() && truck.systems.cargo.size() == 4, out);
        // Deploy squad empties the cargo and puts all four back within 4 blocks of the truck.
        assertTrue(Play.run("click Deploy squad").contains("Load squad (0/8)") && men(-190, 181, 4).size() == 4);
        // The squad is reloaded and a waypoint set at -190 200 before the battle; Radius is
        // clicked once before Claim nearby, and while the men ride in cargo the controller links 2
        // toys.
        out = Play.run("click Load squad", "click Order", "use -190 -1 200 up", "close", "hold tan_army_man", "use -190 -1 230 up",
                "move -184 0 196", "hold battle_controller", "use -184 -1 200 up", "hold command_tool", "use -184 0 200 up", "click Radius", "click Claim nearby", "click START", "close");
        assertTrue(out.contains("Linked 2 toys.") && men(-190, 181, 8).isEmpty(), out);
        // All four must get out within 4 blocks of the waypoint and carry the Advance order.
        Play.until(() -> men(-190, 200, 4).size() == 4, 300);
        for (ArmyManEntity m : men(-190, 200, 4)) assertEquals(Types.BattleOrder.ADVANCE, m.order());
        Play.until(() -> men(-189, 206, 3).size() == 4, 200); // they advance on the Tan figure until it is in range (24)
    }

    @Test
    void landingCraftSailsToTheBeachLowersItsRampAndLandsTheSquadThenTheTank() {
        // The pool covers x -133 to -127 and z 196 to 222, so the craft floats at z 202 and the
        // waypoint at z 225 lies past the water's edge.
        pool(-133, -127, 196, 222);
        // The tank at -124 203 goes into the bay and the three figures into cargo; afterwards a
        // lookup at the tank's old spot finds the craft instead.
        String out = Play.start(-130, 0, 202, "look 180 90", "hold landing_craft", "use", "move -124 0 199", "hold patton_tank", "use -124 -1 203 up",
                "hold green_army_man 3", "use -126 -1 201 up", "use -126 -1 202 up", "use -126 -1 204 up", "hold command_tool", "use-entity -130 0 202",
                "click Load tank", "click Load squad", "click Order", "use -130 -1 225 up", "close");
        DioramaVehicleEntity craft = Play.at(DioramaVehicleEntity.class, -130, 0, 202);
        assertTrue(out.contains("Tanks loaded: 1") && out.contains("Order: Advance") && craft.systems.cargo.size() == 3 && craft.combined.bay.size() == 1
                && Play.at(DioramaVehicleEntity.class, -124, 0, 203) == craft && men(-126, 202, 4).isEmpty(), out);
        // Only the craft is claimed, so the controller links 1 toy.
        out = Play.run("move -120 0 190", "hold battle_controller", "use -120 -1 192 up", "hold command_tool", "use -120 0 192 up", "click Claim nearby", "click START", "close");
        assertTrue(out.contains("Linked 1 toys."), out);
        Play.until(() -> craft.missiles.status().equals("Lowering landing ramp"), 300);
        // The ramp starts lowering only after the craft has passed z 215, and no figure has landed
        // yet.
        assertTrue(craft.m_20189_() > 215 && men(-130, 224, 5).isEmpty(), "sailed to " + craft.m_20182_());
        Play.until(() -> men(-130, 224, 5).size() == 1, 60);
        // The first figure lands once the ramp is fully down, while the tank is still in the bay.
        assertTrue(craft.launchProgress() > .99f && craft.combined.bay.size() == 1);
        Play.until(() -> craft.combined.bay.isEmpty(), 20); // the tank leaves with the last figure
        assertEquals(3, men(-130, 224, 5).size());
        DioramaVehicleEntity tank = Play.at(DioramaVehicleEntity.class, -130, 0, 225);
        // The tank must stand past z 222, out of the water, not afloat and still operational.
        assertTrue(tank.kind() == VehicleKind.TANK && tank.m_20189_() > 222 && !tank.systems.afloat() && tank.operational(), "tank at " + tank.m_20182_());
        // One more tick is needed before the craft reports that the landing is complete.
        Host.tick(1);
        assertEquals("Landing complete", craft.missiles.status());
    }
}
