/*
 * Checks toy projectiles in two battles. A bazooka's rocket freezes in place while paused, moves
 * on after START and hits a tank for 20. A mortar shell takes 14 from figures in the open but
 * spares one behind a wall. from finds a live projectile by its owner so each shot can be
 * followed, and RESET SCENE at the first battle's spot removes a shell in flight.
 */
package com.zensazo;

import static com.zensazo.CombatTest.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.minecraft.world.phys.Vec3;

class ProjectileTest {
    /**
     * Searches 40 blocks around the owner's box for a ToyProjectile whose owner is that entity,
     * giving null when there is none.
     */
    static ToyProjectile from(net.minecraft.world.entity.Entity owner) {
        return standin.Game.level.m_6443_(ToyProjectile.class, owner.m_20191_().m_82400_(40), p -> p.m_19749_() == owner).stream().findFirst().orElse(null);
    }

    @Test
    void shotsHitOrBurstFreezeWhilePausedAndGoWithAReset() {
        // A two-high stone wall at z 149 stands between the figure at z 148 and the other two
        // figures, which stay in the open.
        battle(-40, 140, "hold mortar_operator", "use -52 -1 150 up", "hold tan_army_man 3", "use -24 -1 150 up", "use -24 -1 152 up", "use -24 -1 148 up",
                "setblock -24 0 149 minecraft:stone", "setblock -24 1 149 minecraft:stone");
        battle(20, 118, "hold kneeling_bazooka", "use 10 -1 125 up", "hold patton_tank {ArmyTeam:1}", "use 30 -1 125 up");
        // Opens the screen whose PAUSE and START buttons are clicked below.
        Play.run("use 20 0 118 up");
        ArmyManEntity bazooka = Play.at(ArmyManEntity.class, 10, 0, 125), mortar = Play.at(ArmyManEntity.class, -52, 0, 150),
                a = Play.at(ArmyManEntity.class, -24, 0, 150), b = Play.at(ArmyManEntity.class, -24, 0, 152), c = Play.at(ArmyManEntity.class, -24, 0, 148);
        DioramaVehicleEntity tank = Play.at(DioramaVehicleEntity.class, 30, 0, 125);
        Play.until(() -> from(bazooka) != null, 40);
        ToyProjectile rocket = from(bazooka);
        Play.run("click PAUSE");
        Vec3 at = rocket.m_20182_();
        Play.run("tick 5");
        // After 5 paused ticks the rocket must be frozen, unmoved and not removed.
        assertTrue(rocket.frozen() && rocket.m_20182_().equals(at) && !rocket.m_213877_(), rocket.m_20182_() + " " + at);
        Play.run("click START", "close");
        assertNotEquals(at, rocket.m_20182_());
        Play.until(() -> tank.m_21223_() < 80, 30);
        assertEquals(60, tank.m_21223_(), 0.01); // a direct hit of 20
        Play.until(() -> a.m_21223_() < 20, 120);
        assertEquals(6, a.m_21223_(), 0.01); // the mortar's 14
        assertEquals(6, b.m_21223_(), 0.01); // blast in the open
        assertEquals(20, c.m_21223_(), 0.01); // behind the wall
        Play.until(() -> from(mortar) != null, 120);
        ToyProjectile shell = from(mortar);
        // The shell must be gone after RESET SCENE is clicked on the screen opened at -40 0 140.
        Play.run("move -43 0 140", "use -40 0 140 up", "click RESET SCENE", "close");
        assertTrue(shell.m_213877_());
    }
}
