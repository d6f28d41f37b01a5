/*
 * Checks engine loops, cannon sounds and hit particles during a tank battle. It then checks that
 * changing the Extra FX and Toy audio settings from the controller screen stops them while the
 * tanks keep firing. heard and seen match by prefix against Game's recorded sound and particle
 * strings, and defaults restores the camera settings after each run.
 */
package com.zensazo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Game;

class AmbienceTest {
    static boolean heard(String s) { return Game.sounds.stream().anyMatch(x -> x.startsWith(s)); }
    static boolean seen(String s) { return Game.particles.stream().anyMatch(x -> x.startsWith(s)); }

    @AfterEach
    void defaults() { new CameraTest().defaults(); }

    @Test
    void engineShotsEffectsAndToyAudio() {
        Play.start(106, 0, 40, "hold battle_controller", "use 100 -1 42 up");
        new CameraTest().defaults();
        Game.sounds.clear();
        List<SoundInstance> played = new ArrayList<>();
        // Keeps the SoundInstance objects, so the engine loop's position can be compared with the
        // tank's.
        Game.forgeBus.addListener((PlaySoundEvent e) -> played.add(e.getSound()));
        Play.run("hold patton_tank", "use 100 -1 32 up", "hold patton_tank {ArmyTeam:1}", "use 100 -1 62 up", "hold command_tool", "use 100 0 42 up", "click Claim nearby", "click Orders", "click ALL ADVANCE", "click Setup", "click START", "close");
        DioramaVehicleEntity tank = Play.at(DioramaVehicleEntity.class, 100, 0, 32);
        Game.particles.clear();
        Play.run("tick 100");
        // The diesel loop must sit at x 100 with a z in the thirties, at volume 0.10, looping.
        assertTrue(Game.sounds.stream().anyMatch(s -> s.matches("zensazo:diesel@100,0,3\\d volume 0.10 looping")), "" + Game.sounds);
        SoundInstance engine = played.stream().filter(s -> s.m_7775_() && Math.abs(s.m_7778_() - tank.m_20189_()) < 1).findFirst().orElseThrow();
        assertTrue(tank.m_20189_() > 33 && engine.m_7778_() == tank.m_20189_(), tank.m_20189_() + " " + engine.m_7778_()); // the loop follows the advancing tank
        assertTrue(heard("zensazo:cannon@") && seen("minecraft:item") && seen("minecraft:dust"), Game.sounds + "" + Game.particles.stream().filter(x -> !x.contains("smoke")).toList());
        // Buttons are found by their current labels, so these clicks move Extra FX off Full and
        // Toy audio off 100%.
        Play.run("use 100 0 42 up", "click Options", "click Camera / effects", "click Extra FX: Full", "click Toy audio: 100%", "close");
        Game.sounds.clear(); Game.particles.clear();
        // Stored so the later inequality shows the tank kept firing during the ticks when no sound
        // or particle was recorded.
        int shot = tank.animationClock() - tank.shotAge();
        Play.run("tick 100");
        assertTrue(tank.animationClock() - tank.shotAge() != shot);
        assertFalse(heard("zensazo:") || seen("minecraft:item") || seen("minecraft:dust"), Game.sounds + "" + Game.particles);
        Play.run("use 100 0 42 up", "click PAUSE", "close");
    }
}
