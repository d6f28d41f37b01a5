/*
 * Tests CinematicCamera from the player's side: following placed toys with F6 and F7, saved views,
 * the camera path, and the client settings file in the config folder. defaults resets every
 * setting and returns the camera to the player. It runs after each test, and other tests also call
 * it directly.
 */
package com.zensazo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import com.zensazo.client.CinematicCamera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Game;

class CameraTest {
    /** The settings every test expects (the file in config/ may hold another test's choice); the camera back on the player. */
    @AfterEach
    void defaults() { CinematicCamera.stop(); CinematicCamera.quality = 1; CinematicCamera.effects = 2; CinematicCamera.volume = 100; CinematicCamera.saveSettings(); Minecraft.m_91087_().f_91066_.f_92062_ = false; }

    /**
     * The camera position that the tests compare with toys and with saved views.
     */
    static Vec3 eye() { return Minecraft.m_91087_().f_91063_.m_109153_().m_90583_(); }
    /** The toy the camera sits 6 blocks behind and 3 above. */
    static Entity followed() {
        for (Entity e : Game.level.m_8583_()) {
            // Yaw 0 gives an expected offset of (0, 3, -6), and yaw 90 gives (6, 3, 0). Only a toy
            // whose offset point lies within 0.05 of the eye is taken.
            double yaw = Math.toRadians(e.m_146908_());
            if (e instanceof BattleActor && e.m_20182_().m_82520_(Math.sin(yaw) * 6, 3, -Math.cos(yaw) * 6).m_82554_(eye()) < 0.05) return e;
        }
        return null;
    }

    @Test
    void followTheToysAndHoldThePlayer() {
        Play.start(0, 0, 66, "hold green_army_man 2", "use -3 -1 70 up", "use 3 -1 70 up", "sneak on", "press F6", "tick 40");
        Minecraft mc = Minecraft.m_91087_();
        Entity first = followed();
        assertNotNull(first);
        // While following, f_92062_ is set and f_108573_ on the player's f_108618_ is cleared.
        assertTrue(mc.f_91066_.f_92062_ && !mc.f_91074_.f_108618_.f_108573_);
        Play.run("hold tan_army_man", "use 0 -1 72 up");
        assertNotEquals(72.5, Play.at(ArmyManEntity.class, 0, 0, 72).m_20189_());
        Play.run("press F7", "tick 40");
        // F7 moves the camera to a different toy.
        assertNotEquals(first, followed());
        Play.run("press F6", "sneak off");
        // Pressing F6 again returns the camera entity to the player, and f_92062_ is cleared.
        assertEquals(mc.f_91074_, mc.cameraEntity());
        assertFalse(mc.f_91066_.f_92062_);
    }

    @Test
    void viewsPathAndSettingsAreKeptInTheConfigFolder() throws Exception {
        Play.start(30, 0, 80, "hold battle_controller", "use 30 -1 84 up");
        defaults();
        Play.run("hold command_tool", "use 30 0 84 up", "click Options", "click Camera / effects", "click Save view 1", "move 36 0 80", "click Save view 2", "click Go to view 1", "tick 40");
        // View 1 was saved at x 30, before the move to 36 for view 2.
        assertEquals(30, eye().f_82479_, 0.01);
        Play.run("press F6", "use 30 0 84 up", "click Options", "click Camera / effects", "click Play camera path", "tick 205");
        // After 205 ticks the path has finished at view 2's x of 36.
        assertEquals(36, eye().f_82479_, 0.01);
        Play.run("press F6", "use 30 0 84 up", "click Options", "click Camera / effects", "click Preset", "click Toy audio", "click HUD");
        String out = Play.run("screen");
        // One click each moves Preset, Toy audio and HUD to these labels, starting from effects 2
        // and volume 100 as set by defaults.
        assertTrue(out.contains("Preset: Cinematic") && out.contains("Extra FX: Full") && out.contains("Toy audio: 0%") && out.contains("HUD: Hidden"), out);
        assertTrue(Files.readString(FMLPaths.CONFIGDIR.get().resolve("army-men-client.properties")).contains("volume=0"));
        CinematicCamera.volume = 50;
        // Setting volume to 50 and then loading shows that the value 0 comes from the file.
        CinematicCamera.loadSettings();
        assertEquals(0, CinematicCamera.volume);
        Play.run("close");
        CinematicCamera.identify("elsewhere");
        // Under another identity, view 1 does not load.
        assertFalse(CinematicCamera.load(1));
        Play.run("use 30 0 84 up", "click Options", "click Camera / effects", "click Go to view 2", "tick 40");
        // Going to view 2 through the screen still reaches x 36 afterwards.
        assertEquals(36, eye().f_82479_, 0.01);
    }
}
