/*
 * Places or spawns one of every figure style, vehicle kind and projectile style, plus a destroyed
 * tank, renders a client frame and records how many entities it draws. The player then moves to
 * two more viewpoints, and the drawn count must stay the same at each. drawn reads that count from
 * the frame text. Afterwards the entities in the area are discarded, and a wreck mesh is checked
 * to load.
 */
package com.zensazo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import com.zensazo.client.SculptMesh;
import standin.Actions;
import standin.Client;
import standin.Game;

class RenderTest {
    /**
     * Takes the number that follows "frame: " and comes before " entities".
     */
    static int drawn(String frame) { return Integer.parseInt(frame.replaceAll("frame: (\\d+) entities.*", "$1")); }

    @Test
    void everyFigureVehicleProjectileAndWreckRendersNearAndFar() {
        Play.start(-190, 0, 40);
        // Figures go 2 blocks apart on z 34, starting from x -200.
        for (FigureStyle s : FigureStyle.values()) Play.run("hold " + s.mesh(), "use " + (-200 + 2 * s.ordinal()) + " -1 34 up");
        List<Entity> toys = new ArrayList<>();
        // Vehicles are created from their entity types rather than placed, and they join the level
        // with the projectiles below.
        for (VehicleKind k : VehicleKind.values()) toys.add(k.type().m_20615_(Game.level));
        Play.run("hold patton_tank", "use -186 -1 44 up", "hold twin_tail_jet", "use -194 -1 44 up");
        Play.at(DioramaVehicleEntity.class, -186, 0, 44).setBattleState(Types.BattleState.DESTROYED);
        // projectiles outside a battle are dropped at their first server tick: only client ticks from here
        for (ProjectileStyle s : ProjectileStyle.values()) { ToyProjectile p = ZensaZo.PROJECTILE.get().m_20615_(Game.level); p.setStyle(s); toys.add(p); }
        // Rows of 11 toys, 6 blocks apart: the 13th toy, i = 12, goes to x -194, z 56.
        for (int i = 0; i < toys.size(); i++) { toys.get(i).m_6034_(-200 + i % 11 * 6, 1, 50 + i / 11 * 6); Game.level.m_7967_(toys.get(i)); }
        Client.tick();
        String near = Client.frame();
        // The bound adds the spawned toys and the two placed vehicles to 19.
        assertTrue(drawn(near) >= 19 + toys.size() + 2, near);
        for (int x : new int[] {-170, -245}) { // in among the toys, then 45-90 blocks off: every level of detail
            // Moving to z = x / -2.75 puts the player at about z 61.8 for x -170 and about z 89.1
            // for x -245.
            Actions.moveTo(x, 0, x / -2.75); Client.tick();
            String frame = Client.frame();
            // Every toy drawn from near by must still be drawn from each of the other spots.
            assertEquals(drawn(near), drawn(frame), frame);
        }
        // Discards every entity in the area so that later tests start without them.
        Game.level.m_6249_(null, new AABB(-210, -1, 30, -135, 9, 90), e -> true).forEach(Entity::m_146870_);
        assertTrue(SculptMesh.get("unrigged_wreck").span > 0); // a test mesh with no rig beside it: the rig is optional
    }
}
