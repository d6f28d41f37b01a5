/*
 * Runs client-side effects around the local player: a tick handler keeps engine loops for up to 12
 * nearby vehicles and spends a per-tick particle budget on projectile trails, ship wakes, shot
 * puffs and damage smoke. A sound-event handler rescales or mutes the mod's own sounds by the
 * settings volume. The engines and shots maps are keyed by entity id and are cleared whenever the
 * client level changes, because ids from one level mean nothing in the next.
 */
package com.zensazo.client;

import com.zensazo.BattleProfile;
import com.zensazo.DioramaVehicleEntity;
import com.zensazo.ProjectileStyle;
import com.zensazo.ToyProjectile;
import com.zensazo.ToySounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/** Client-side engine sounds and battle particles near the player. */
@Mod.EventBusSubscriber(modid = "zensazo", value = Dist.CLIENT)
public final class BattleEffects {
    /**
     * Maps a vehicle's entity id to the engine loop currently playing for it.
     */
    private static final Map<Integer, Engine> engines = new HashMap<>();
    /**
     * Maps a vehicle's entity id to the clock value of its last shot, so that a new shot can be
     * detected.
     */
    private static final Map<Integer, Integer> shots = new HashMap<>();
    private static ClientLevel world; private static int ticks; private static boolean settingsLoaded;

    // The mod's own sounds are scaled by the settings volume and muted when it is off.
    @SubscribeEvent
    public static void sound(PlaySoundEvent event) {
        SoundInstance instance = event.getSound();
        // Engine loops are excluded, so their volume is not scaled a second time.
        if (instance == null || instance instanceof Engine
                || !instance.m_7904_().m_135827_().equals("zensazo")) return;
        if (CinematicCamera.volume == 0) { event.setSound(null); return; }
        // This call is made with the sound manager before the instance's properties are copied
        // into the replacement.
        instance.m_6775_(Minecraft.m_91087_().m_91106_());
        event.setSound(new SimpleSoundInstance(
                instance.m_7904_(), instance.m_8070_(),
                instance.m_7769_() * CinematicCamera.volume / 100F, instance.m_7783_(),
                RandomSource.m_216327_(), instance.m_7775_(), instance.m_7766_(),
                instance.m_7438_(), instance.m_7772_(), instance.m_7780_(),
                instance.m_7778_(), instance.m_7796_()));
    }

    private static class Engine extends AbstractTickableSoundInstance {
        final DioramaVehicleEntity toy;
        Engine(DioramaVehicleEntity vehicle) {
            // Rotorcraft is checked first, so a rotorcraft that is also a jet gets the rotor
            // sound.
            super(ToySounds.get(vehicle.kind().rotorcraft() ? "rotor"
                            : vehicle.isJet() ? "jet" : vehicle.isAircraft() ? "propeller"
                            : vehicle.kind().ship() ? "marine" : "diesel"),
                    SoundSource.NEUTRAL, RandomSource.m_216327_());
            // The update is run once here so that the first frame already has the vehicle's
            // position.
            toy = vehicle; f_119578_ = true; f_119579_ = 0; f_119573_ = 0.1F; m_7788_();
        }
        @Override public void m_7788_() {
            Minecraft client = Minecraft.m_91087_();
            // The loop stops itself once the vehicle is removed, stops operating, moves past 1296
            // by m_20280_, or the volume is set to 0.
            if (toy.m_213877_() || !toy.operational() || client.f_91074_ == null
                    || toy.m_20280_(client.f_91074_) > 1296D
                    || CinematicCamera.volume == 0) { m_119609_(); return; }
            f_119575_ = toy.m_20185_(); f_119576_ = toy.m_20186_(); f_119577_ = toy.m_20189_();
            // A settings volume of 100 gives 0.1, and 50 gives 0.05.
            f_119573_ = 0.1F * CinematicCamera.volume / 100F;
            f_119574_ = toy.isAircraft() ? 1F : 0.85F;
        }
    }

    @SubscribeEvent public static void tick(TickEvent.ClientTickEvent event) {
        // The start time is taken before the phase check, so early returns are still recorded in
        // the finally block.
        long profileStart = BattleProfile.start();
        try {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft client = Minecraft.m_91087_();
        if (!settingsLoaded) { settingsLoaded = true; CinematicCamera.loadSettings(); }
        // Every old engine is stopped before the maps are cleared, so no loop is left orphaned.
        if (world != client.f_91073_) { engines.values().forEach(e -> client.m_91106_().m_120399_(e)); engines.clear(); shots.clear(); world = client.f_91073_; }
        if (world == null || client.f_91074_ == null || client.m_91104_()) return;
        ticks++;
        // Engine assignment runs only every 10 ticks, so scanning and sorting are not done every
        // frame.
        if (ticks % 10 == 0) {
            // Loops that have stopped themselves are dropped first, so their vehicles can get a
            // fresh loop below.
            engines.entrySet().removeIf(e -> e.getValue().m_7801_());
            List<DioramaVehicleEntity> active = new ArrayList<>();
            for (Entity entity : world.m_104735_()) if (entity instanceof DioramaVehicleEntity toy
                    && toy.operational() && !toy.kind().stationary() && toy.m_20280_(client.f_91074_) < 1024D) active.add(toy);
            active.sort(Comparator.comparingDouble(client.f_91074_::m_20280_));
            // Only the 12 nearest operating, non-stationary vehicles within 1024 keep a loop.
            List<DioramaVehicleEntity> nearestEngines = active.stream().limit(12).toList();
            // Vehicles that fall out of the nearest twelve have their loops stopped.
            engines.entrySet().removeIf(e -> { if (nearestEngines.contains(e.getValue().toy)) return false; client.m_91106_().m_120399_(e.getValue()); return true; });
            for (DioramaVehicleEntity toy : nearestEngines) if (!engines.containsKey(toy.m_19879_()) && CinematicCamera.volume > 0) {
                Engine engine = new Engine(toy); engines.put(toy.m_19879_(), engine); client.m_91106_().m_120367_(engine); }
        }
        // Effects level 2 allows 64 particles per tick, level 1 allows 16, and any other level
        // allows none. The budget is only checked at the top of each entity, so one vehicle may
        // push it below zero.
        int budget = CinematicCamera.effects == 2 ? 64 : CinematicCamera.effects == 1 ? 16 : 0;
        for (Entity entity : world.m_104735_()) {
            if (budget <= 0) break;
            if (entity.m_20280_(client.f_91074_) > 2304D) continue;
            if (entity instanceof ToyProjectile projectile) {
                if (projectile.frozen()) continue;
                // Trails are spawned every 2 ticks at full effects and every 4 ticks at level 1.
                // Off ticks skip the entity.
                if (ticks % (CinematicCamera.effects == 1 ? 4 : 2) == 0) {
                    ParticleOptions particle = projectile.style().powered() ? ParticleTypes.f_123762_
                            : projectile.style() == ProjectileStyle.TORPEDO || projectile.style() == ProjectileStyle.DEPTH_CHARGE ? ParticleTypes.f_123795_
                            : new DustParticleOptions(new Vector3f(1F, .65F, .2F), .4F);
                    world.m_7106_(particle, projectile.m_20185_(), projectile.m_20186_(), projectile.m_20189_(), 0, .005, 0); budget--;
                } else continue;
            }
            if (entity instanceof DioramaVehicleEntity toy) {
                if (toy.operational() && toy.kind().ship() && !toy.submerged()) {
                    // The wake appears only when the ship has moved more than a tiny threshold
                    // since its previous position.
                    if (ticks % 4 == 0 && toy.m_20182_().m_82557_(new Vec3(toy.f_19790_, toy.f_19791_, toy.f_19792_)) > .0001) {
                        world.m_7106_(ParticleTypes.f_123769_, toy.m_20185_(), toy.m_20186_() + .06, toy.m_20189_(), 0, .015, 0); budget--;
                    }
                }
                // The difference stays fixed between shots, because both values advance together.
                // A clock of 110 with a shot age of 10 gives 100 until a new shot resets the age.
                // The first time a vehicle is seen, only its value is recorded.
                int clock = toy.animationClock() - toy.shotAge(); Integer last = shots.put(toy.m_19879_(), clock);
                if (last != null && last != clock && toy.shotAge() < 4) {
                    world.m_7106_(new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42587_)), toy.m_20185_()+.35, toy.m_20186_()+.8, toy.m_20189_(), .08, .08, 0); budget--; }
                // Vehicles below 40% health smoke from their top every 8 ticks.
                if (toy.m_21223_() < toy.m_21233_() * 0.4 && toy.operational() && ticks % 8 == 0) {
                    world.m_7106_(ParticleTypes.f_123762_, toy.m_20185_(), toy.m_20186_()+toy.kind().height, toy.m_20189_(), 0, .025, 0); budget--; }
            }
        }
        // Every 200 ticks, entries whose entity no longer exists are removed.
        if (ticks % 200 == 0) shots.keySet().removeIf(id -> world.m_6815_(id) == null);
        } finally { BattleProfile.add(3, profileStart); }
    }
}
