/*
 * Places a missile silo in a battle, checks that placing it built casing blocks around it, and
 * removes one casing block so that the silo reports its shaft as incomplete. Once the block is
 * restored, the launch starts, and the missile must climb above y 10 and end near the marker
 * block.
 */
package com.zensazo;

import static com.zensazo.CombatTest.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import standin.Game;

class SiloTest {
    @Test
    void siloBuildsItsCasingNeedsItWholeAndStrikesTheMarker() {
        battle(160, 144, "hold missile_silo", "use 160 -1 152 up", "setblock 161 1 152 minecraft:air",
                "hold command_tool", "use-entity 160 0 152", "close", "use 185 -1 152 up");
        DioramaVehicleEntity silo = Play.at(DioramaVehicleEntity.class, 160, 0, 152);
        // Casing at 159 2 152 is present even though the test placed none there, so the silo built
        // it.
        assertTrue(Game.level.m_8055_(new BlockPos(159, 2, 152)).m_60713_(ZensaZo.SILO_CASING.get()));
        assertEquals(new BlockPos(185, 0, 152), silo.missiles.mark);
        Play.until(() -> silo.missiles.status().equals("Shaft casing incomplete"), 20);
        Play.run("setblock 161 1 152 zensazo:silo_casing");
        Play.until(() -> silo.launchProgress() > 0, 20);
        Play.until(() -> ProjectileTest.from(silo) != null, 100);
        ToyProjectile missile = ProjectileTest.from(silo);
        // One-element arrays let the wait lambda record the highest y and the last position while
        // the missile is still present.
        double[] top = { 0 };
        Vec3[] last = { null };
        Play.until(() -> { top[0] = Math.max(top[0], missile.m_20186_()); if (!missile.m_213877_()) last[0] = missile.m_20182_(); return missile.m_213877_(); }, 200);
        assertTrue(top[0] > 10, "" + top[0]);
        // The last recorded position is compared with the centre of marker block 185 0 152 and
        // must give an m_82557_ value below 4.
        assertTrue(last[0].m_82557_(new Vec3(185.5, 0.5, 152.5)) < 4, last[0].toString());
    }
}
