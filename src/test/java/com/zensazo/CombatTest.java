/*
 * Runs scripted battles and checks combat numbers. These cover damage per hit and its rhythm,
 * facing, the downed and destroyed states, and idle figures keeping HOLD or ADVANCE. They also
 * cover specialist roles, projectile directions and the rear-hit multiplier. battle places a
 * controller, runs the setup lines, then claims and starts, so one test can prepare several battle
 * areas at separate x positions in turn.
 */
package com.zensazo;

import static org.junit.jupiter.api.Assertions.*;


import org.junit.jupiter.api.Test;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

class CombatTest {
    /** Places a controller at x 0 z, runs the lines (toys, orders), then claims and starts from its screen. */
    static String battle(int x, int z, String... lines) {
        // The player starts 3 blocks west of the controller, which is placed at y -1 under the
        // clicked spot. Both runs' output is returned, so callers can check the Linked count and
        // state text.
        Play.start(x - 3, 0, z, "hold battle_controller", "use " + x + " -1 " + z + " up");
        String out = Play.run(lines);
        return out + Play.run("hold command_tool", "use " + x + " 0 " + z + " up", "click Claim nearby", "click START", "close");
    }

    @Test
    void infantryFightToTheDownedAndDestroyedLoserWhileIdleFiguresFollowOrders() {
        String out = battle(-220, 118, "hold green_army_man 3", "use -220 -1 125 up", "use -205 -1 105 up", "use -235 -1 105 up",
                "hold tan_army_man", "use -220 -1 135 up",
                "hold command_tool", "use-entity -235 0 105", "click Order", "use -231 -1 101 up", "close");
        assertTrue(out.contains("Linked 4 toys.") && out.contains("COMBAT"), out);
        ArmyManEntity g = Play.at(ArmyManEntity.class, -220, 0, 125), t = Play.at(ArmyManEntity.class, -220, 0, 135),
                hold = Play.at(ArmyManEntity.class, -205, 0, 105), adv = Play.at(ArmyManEntity.class, -235, 0, 105);
        Play.until(() -> g.m_21223_() < 20 || t.m_21223_() < 20, 30);
        ArmyManEntity hit = g.m_21223_() < 20 ? g : t;
        assertEquals(16, hit.m_21223_(), 0.01); // a rifleman deals 4
        assertEquals(24, Play.until(() -> hit.m_21223_() < 16, 40), 1); // once per 24 ticks, give or take the tick it is seen in
        // The green at z 125 faces +z toward the tan at 135, with a yaw near 0. The tan faces back
        // with a yaw near 180. Each must be within 5 degrees after wrapping.
        assertTrue(Math.abs(Mth.m_14177_(g.m_146908_())) < 5 && Math.abs(Mth.m_14177_(t.m_146908_() - 180)) < 5, g.m_146908_() + " " + t.m_146908_());
        Play.until(() -> g.battleState() == Types.BattleState.DOWNED || t.battleState() == Types.BattleState.DOWNED, 200);
        ArmyManEntity loser = g.battleState() == Types.BattleState.DOWNED ? g : t;
        // A downed figure is left at 1 health, and the winner stays in COMBAT.
        assertEquals(1, loser.m_21223_(), 0.01);
        assertEquals(Types.BattleState.COMBAT, (loser == g ? t : g).battleState());
        // -204.5, 105.5 is the centre of its placed block. The advancing figure must end within a
        // squared distance of 2 of its waypoint's centre.
        assertTrue(hold.m_20182_().m_82557_(new Vec3(-204.5, 0, 105.5)) < 0.01, "HOLD stays: " + hold.m_20182_());
        assertTrue(adv.m_20182_().m_82557_(new Vec3(-230.5, 0, 101.5)) < 2, "ADVANCE reaches its waypoint: " + adv.m_20182_());
        Play.until(() -> loser.battleState() == Types.BattleState.DESTROYED, 405);
    }

    @Test
    void specialistsReviveDisarmCallReinforcementsAndParachute() {
        // UnitRole 4 in the item tag places the figure whose role is checked as MEDIC below.
        battle(-160, 118, "hold green_army_man 2 {UnitRole:4}", "use -160 -1 125 up", "hold green_army_man", "use -156 -1 125 up", "hold command_tool", "use-entity -160 0 125", "click Order", "close");
        battle(-100, 118, "hold mine_detector", "use -100 -1 124 up", "hold toy_mine {ArmyTeam:1}", "use -100 -1 130 up", "hold command_tool", "use-entity -100 0 124", "click Order", "close");
        // Stone is set at y 3 only so the paratrooper can be placed on it, then removed so the
        // paratrooper starts from that height.
        String out = battle(-40, 118, "hold radioman", "use -40 -1 125 up", "setblock -44 3 125 minecraft:stone", "hold paratrooper", "use -44 3 125 up", "setblock -44 3 125 minecraft:air");
        assertTrue(out.contains("Linked 2 toys."), out);
        ArmyManEntity medic = Play.at(ArmyManEntity.class, -160, 0, 125), friend = Play.at(ArmyManEntity.class, -156, 0, 125),
                radio = Play.at(ArmyManEntity.class, -40, 0, 125), para = Play.at(ArmyManEntity.class, -44, 4, 125);
        DioramaVehicleEntity mine = Play.at(DioramaVehicleEntity.class, -100, 0, 130);
        assertEquals(Types.UnitRole.MEDIC, medic.role());
        // The friend is downed by hand at 1 health; the medic must bring it back to 8.
        friend.m_21153_(1); friend.setBattleState(Types.BattleState.DOWNED);
        assertTrue(para.parachuting() && para.m_20186_() > 3.5, para.m_20182_() + " " + para.parachuting() + para.battleState());
        Play.until(() -> mine.battleState() == Types.BattleState.DESTROYED, 100);
        assertTrue(Play.at(ArmyManEntity.class, -100, 0, 124).m_20182_().m_82557_(mine.m_20182_()) <= 4.5);
        Play.until(() -> friend.operational(), 60);
        assertEquals(8, friend.m_21223_(), 0.01);
        Play.until(() -> !para.parachuting(), 60);
        // The paratrooper has landed once its height is below 0.1, and its order is then ADVANCE.
        assertTrue(para.m_20186_() < 0.1 && para.order() == Types.BattleOrder.ADVANCE, para.m_20182_().toString());
        Play.until(() -> radio.radioCalls() == 1, 200);
        // Two toys were linked, so after one radio call the controller counts 4 units.
        assertEquals(4, radio.controller().units().size());
    }

    static ToyProjectile shot(DioramaVehicleEntity from) {
        // Searches the vehicle's box grown by 40 for the first ToyProjectile whose m_19749_ is
        // that vehicle; returns null when there is none.
        return standin.Game.level.m_6443_(ToyProjectile.class, from.m_20191_().m_82400_(40), p -> p.m_19749_() == from).stream().findFirst().orElse(null);
    }

    @Test
    void groundVehiclesDuelLobAndShootAircraft() {
        battle(-220, 144, "hold patton_tank", "use -230 -1 152 up", "hold patton_tank {ArmyTeam:1}", "use -210 -1 152 up");
        battle(-160, 144, "hold field_artillery", "use -170 -1 152 up", "hold patton_tank {ArmyTeam:1}", "use -150 -1 152 up", "hold tan_army_man", "use -170 -1 156 up");
        battle(-100, 144, "hold aa_gun", "use -100 -1 150 up", "hold patton_tank {ArmyTeam:1}", "use -100 -1 158 up", "setblock -106 4 150 minecraft:stone",
                "hold twin_tail_jet {ArmyTeam:1}", "use -106 4 150 up", "setblock -106 4 150 minecraft:air");
        DioramaVehicleEntity g = Play.at(DioramaVehicleEntity.class, -230, 0, 152), t = Play.at(DioramaVehicleEntity.class, -210, 0, 152),
                art = Play.at(DioramaVehicleEntity.class, -170, 0, 152), aa = Play.at(DioramaVehicleEntity.class, -100, 0, 150),
                jet = Play.at(DioramaVehicleEntity.class, -106, 5, 150);
        assertTrue(jet.airborne(), jet.m_20182_().toString());
        Play.until(() -> shot(g) != null || shot(t) != null, 100);
        // At least one turret has swung more than 10 degrees from its placed angle.
        assertTrue(Math.abs(g.turret()) > 10 || Math.abs(t.turret()) > 10, g.turret() + " " + t.turret());
        Play.until(() -> shot(art) != null, 200);
        ToyProjectile shell = shot(art);
        // The artillery at x -170 fires at the tank at -150, so the shell moves toward +x, climbs,
        // and drifts in z by less than 0.05.
        assertTrue(shell.m_20184_().f_82479_ > 0.1 && shell.m_20184_().f_82480_ > 0 && Math.abs(shell.m_20184_().f_82481_) < 0.05, shell.m_20184_().toString());
        Play.until(() -> shot(aa) != null, 100);
        // The AA shot climbs toward the jet held at y 5.
        assertTrue(shot(aa).m_20184_().f_82480_ > 0, shot(aa).m_20184_().toString());
        Play.until(() -> g.battleState() == Types.BattleState.DESTROYED || t.battleState() == Types.BattleState.DESTROYED, 400);
        battle(-40, 144, "hold tank_destroyer", "use -40 -1 150 up", "hold patton_tank {ArmyTeam:1}", "use -40 -1 160 up");
        DioramaVehicleEntity destroyer = Play.at(DioramaVehicleEntity.class, -40, 0, 150), behind = Play.at(DioramaVehicleEntity.class, -40, 0, 160);
        destroyer.m_21153_(20); // a rear hit of 15 is lethal only after its 1.65 multiplier
        // 15 × 1.65 = 24.75 is more than the 20 health set above. The toy becomes DESTROYED but is
        // kept at 1 health.
        assertTrue(destroyer.m_6469_(destroyer.m_269291_().m_269333_(behind), 15));
        assertEquals(Types.BattleState.DESTROYED, destroyer.battleState());
        assertEquals(1, destroyer.m_21223_(), 0.01);
    }
}
