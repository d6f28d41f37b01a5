/*
 * Takes the client view away from the player and gives it to a spawned camera entity. The camera
 * can follow nearby BattleActor units, fly to one of three saved views, or play a path through
 * them. Shared static state picks the mode: camera being non-null means active, following selects
 * follow mode, pathTick of 0 or more selects path mode, and target is the view that each client
 * tick eases the camera toward. Every entry point calls start() before setting these fields, and
 * stop() clears them all. Saved views go to a properties file keyed by world, server id and
 * dimension, and the effect and volume settings go to a separate shared file.
 */
package com.zensazo.client;

import com.zensazo.BattleActor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.Input;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

@Mod.EventBusSubscriber(modid = "zensazo", value = Dist.CLIENT)
public final class CinematicCamera {
    private record View(Vec3 eye, float yaw, float pitch) {}

    /**
     * Null entries are empty slots. Path playback skips them and visits the filled slots in slot
     * order.
     */
    private static final View[] saved = new View[3];
    private static ClientLevel world;
    private static Entity camera;
    /**
     * Entity id of the unit being followed, or null when not following. It is compared with
     * Objects.equals because it is boxed.
     */
    private static Integer following;
    /**
     * Rewritten every tick in follow and path modes; in load mode it stays fixed.
     */
    private static View target;
    /**
     * HUD-hidden flag captured by start() and restored by stop().
     */
    private static boolean oldHud;
    /** 0 off, 1 reduced, 2 full. */
    public static int effects = 2;
    /** Toy audio volume in percent, stored in the local settings file. */
    public static int volume = 100;
    /** Local camera preset: 0 low, 1 balanced, 2 cinematic. */
    public static int quality = 1;
    /** World id supplied by the server; part of the key of the view file. */
    private static String serverWorldId = "";

    /**
     * Views are reloaded only when the id changes, because the id is part of the file key. tick()
     * resets it to empty whenever the level changes.
     */
    public static void identify(String serverWorld) {
        if (!serverWorldId.equals(serverWorld)) {
            serverWorldId = serverWorld;
            loadViews();
        }
    }
    /**
     * -1 means no path is playing; otherwise it counts ticks since the path began.
     */
    private static int pathTick = -1;
    /**
     * Null when no level is loaded or the key could not be built, which makes persistViews do
     * nothing.
     */
    private static Path viewsPath;

    public static String preset() {
        return (new String[]{"Low", "Balanced", "Cinematic"})[quality];
    }

    public static void nextPreset() {
        // Also sets effects to the same index, so Low means FX Off, Balanced means Reduced and
        // Cinematic means Full.
        quality = (quality + 1) % 3;
        effects = quality;
        saveSettings();
    }

    /**
     * Takes the m_82557_ value between the entity and the camera position. Values under 25 are
     * returned unchanged. Larger ones are scaled by 2.5 on Low, 0.45 on Cinematic and 1 on
     * Balanced, and everything is scaled by 0.01 when the player's m_150108_ is true. For example,
     * 100 becomes 250 on Low and 45 on Cinematic.
     */
    public static double distance(Entity entity) {
        Minecraft minecraft = Minecraft.m_91087_();
        double real = entity.m_20182_().m_82557_(minecraft.f_91063_.m_109153_().m_90583_());
        if (minecraft.f_91074_ != null && minecraft.f_91074_.m_150108_()) return real * 0.01D;
        return real < 25.0D ? real : real * (quality == 0 ? 2.5D : quality == 2 ? 0.45D : 1.0D);
    }

    public static boolean path() {
        // A path needs at least two filled slots, since it interpolates between consecutive views.
        if (java.util.Arrays.stream(saved).filter(java.util.Objects::nonNull).count() < 2L) return false;
        start(); following = null; pathTick = 0; return true;
    }

    static void loadViews() {
        // Clears the slots and the path first, so views from a previous world never carry over
        // when the level is missing or loading fails.
        Arrays.fill(saved, null); viewsPath = null;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) return;
        try {
            // The world is identified by the integrated server's world folder, else by the
            // connected server's f_105363_, else by "unknown". The server id and dimension id are
            // then appended, and the first 24 hex digits of the SHA-256 become the file name.
            String world = minecraft.m_91092_() != null ? minecraft.m_91092_().m_129843_(LevelResource.f_78182_).toAbsolutePath().normalize().toString()
                    : minecraft.m_91089_() == null ? "unknown" : minecraft.m_91089_().f_105363_;
            world += "|" + serverWorldId + "|" + minecraft.f_91073_.m_46472_().m_135782_();
            String key = java.util.HexFormat.of().formatHex(java.security.MessageDigest.getInstance("SHA-256")
                    .digest(world.getBytes(java.nio.charset.StandardCharsets.UTF_8))).substring(0, 24);
            viewsPath = FMLPaths.CONFIGDIR.get().resolve("zensazo/cameras/" + key + ".properties");
            if (!Files.exists(viewsPath)) return;
            java.util.Properties data = new java.util.Properties();
            try (java.io.InputStream in = Files.newInputStream(viewsPath)) { data.load(in); }
            for (int i = 0; i < 3; i++) {
                String[] fields = data.getProperty("view" + i, "").split(",");
                // Each entry is x,y,z,yaw,pitch as written by persistViews. Entries with a
                // different field count are ignored.
                if (fields.length == 5) {
                    double x = Double.parseDouble(fields[0]), y = Double.parseDouble(fields[1]), z = Double.parseDouble(fields[2]);
                    float yaw = Float.parseFloat(fields[3]), pitch = Float.parseFloat(fields[4]);
                    // Rejects non-finite values, |x| or |z| of 3e7 or more, and y outside -2048 to
                    // 4096; pitch is clamped to -90..90. A number that fails to parse throws out
                    // of the loop, so later slots stay empty.
                    if (Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z)
                            && Float.isFinite(yaw) && Float.isFinite(pitch) && Math.abs(x) < 3.0E7D && Math.abs(z) < 3.0E7D
                            && y > -2048.0D && y < 4096.0D) saved[i] = new View(new Vec3(x, y, z), yaw, Math.max(-90F, Math.min(90F, pitch)));
                }
            }
        } catch (Exception error) { org.slf4j.LoggerFactory.getLogger(CinematicCamera.class).warn("Could not load camera views", error); }
    }
    /**
     * Rewrites the whole file from the current slots, leaving out empty ones so they load back as
     * empty.
     */
    private static void persistViews() {
        if (viewsPath == null) return;
        try {
            Files.createDirectories(viewsPath.getParent());
            java.util.Properties data = new java.util.Properties();
            for (int i = 0; i < 3; i++) if (saved[i] != null) {
                View view = saved[i]; data.setProperty("view" + i, view.eye.f_82479_ + "," + view.eye.f_82480_ + "," + view.eye.f_82481_ + "," + view.yaw + "," + view.pitch);
            }
            try (java.io.OutputStream out = Files.newOutputStream(viewsPath)) { data.store(out, "Army Men world camera views"); }
        } catch (IOException error) { org.slf4j.LoggerFactory.getLogger(CinematicCamera.class).warn("Could not save camera views", error); }
    }

    /**
     * Any failure is ignored. Fields parsed before the failing one keep their new values, and the
     * rest keep their current values. Each value is clamped to its valid range.
     */
    public static void loadSettings() {
        try {
            java.util.Properties data = new java.util.Properties();
            try (java.io.InputStream in = Files.newInputStream(FMLPaths.CONFIGDIR.get().resolve("army-men-client.properties"))) { data.load(in); }
            quality = Math.max(0, Math.min(2, Integer.parseInt(data.getProperty("quality", "1"))));
            effects = Math.max(0, Math.min(2, Integer.parseInt(data.getProperty("effects", "2"))));
            volume = Math.max(0, Math.min(100, Integer.parseInt(data.getProperty("volume", "100"))));
        } catch (Exception ignored) { }
    }
    public static void saveSettings() {
        try {
            java.util.Properties data = new java.util.Properties();
            data.setProperty("quality", Integer.toString(quality));
            data.setProperty("effects", Integer.toString(effects));
            data.setProperty("volume", Integer.toString(volume));
            try (java.io.OutputStream out = Files.newOutputStream(FMLPaths.CONFIGDIR.get().resolve("army-men-client.properties"))) { data.store(out, "Army Men local effects and toy audio"); }
        } catch (IOException error) { org.slf4j.LoggerFactory.getLogger(CinematicCamera.class).warn("Could not save local effects settings", error); }
    }
    public static boolean active() {
        return camera != null;
    }

    /**
     * Saves whatever the active camera shows, so a view can be captured from the cinematic camera
     * itself. Slot must be 0 to 2.
     */
    public static void save(int slot) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) return;
        Camera current = minecraft.f_91063_.m_109153_();
        saved[slot] = new View(current.m_90583_(), current.m_90590_(), current.m_90589_());
        persistViews();
    }

    public static boolean load(int slot) {
        if (saved[slot] == null) return false;
        // Ends any path or follow so that only the fixed target drives the camera.
        start(); pathTick = -1; following = null; target = saved[slot];
        return true;
    }

    /**
     * Collects BattleActor entities whose m_20280_ to the player is under 9216 (96 squared) and
     * sorts them by id so the order is stable between calls. It then moves to the one after the
     * current one, wrapping around. With ids 4, 9, 12 and following 12, current is 2 and (2 + 1) %
     * 3 selects 4. When nothing is followed, current is -1, so the first unit is chosen.
     */
    public static boolean follow() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) return false;
        List<Entity> units = new ArrayList<>();
        for (Entity entity : minecraft.f_91073_.m_104735_())
            if (entity instanceof BattleActor && entity.m_20280_(minecraft.f_91074_) < 9216.0D) units.add(entity);
        units.sort(java.util.Comparator.comparingInt(Entity::m_19879_));
        if (units.isEmpty()) return false;
        int current = -1;
        for (int i = 0; i < units.size(); i++) if (Objects.equals(units.get(i).m_19879_(), following)) current = i;
        start(); pathTick = -1; following = units.get((current + 1) % units.size()).m_19879_();
        return true;
    }

    /**
     * Does nothing if already active, so oldHud keeps the HUD state from before the first start.
     * It spawns the camera at the player's position, makes it the camera entity and hides the HUD.
     */
    private static void start() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (camera != null) return;
        oldHud = minecraft.f_91066_.f_92062_;
        camera = EntityType.f_20529_.m_20615_(minecraft.f_91073_);
        camera.m_146884_(minecraft.f_91074_.m_20182_());
        minecraft.m_91118_(camera);
        minecraft.f_91066_.f_92062_ = true;
    }

    /**
     * Hands the view back to the player, restores the HUD and clears every mode.
     */
    public static void stop() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (camera == null) return;
        minecraft.m_91118_(minecraft.f_91074_);
        minecraft.f_91066_.f_92062_ = oldHud;
        camera = null; following = null; target = null; pathTick = -1;
    }

    @SubscribeEvent
    public static void movement(MovementInputUpdateEvent event) {
        if (active()) {
            Input input = event.getInput();
            input.f_108567_ = 0F; input.f_108566_ = 0F;
            input.f_108572_ = false; input.f_108573_ = false;
        }
    }

    @SubscribeEvent
    public static void interaction(InputEvent.InteractionKeyMappingTriggered event) {
        if (active()) { event.setCanceled(true); event.setSwingHand(false); }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, in the END phase.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft minecraft = Minecraft.m_91087_();
        // On any level change, ends the camera, forgets the server id and reloads the views for
        // the new level.
        if (world != minecraft.f_91073_) { stop(); world = minecraft.f_91073_; serverWorldId = ""; loadViews(); }
        while (ClientEvents.CAMERA.m_90859_()) if (active()) stop(); else follow();
        while (ClientEvents.NEXT.m_90859_()) follow();
        if (camera == null) return;
        // If the player or level is gone, or the camera belongs to another level, the camera is
        // ended and the slots are cleared.
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null || camera.m_9236_() != minecraft.f_91073_) {
            stop(); Arrays.fill(saved, null); return;
        }
        if (following != null) {
            Entity entity = minecraft.f_91073_.m_6815_(following);
            if (entity == null || entity.m_213877_()) { stop(); return; }
            double yaw = Math.toRadians(entity.m_146908_());
            // Places the camera 3 blocks up and 6 blocks out along (sin yaw, -cos yaw); at yaw 0
            // the offset is (0, 3, -6).
            Vec3 base = entity.m_20182_().m_82520_(Math.sin(yaw) * 6.0D, 3.0D, -Math.cos(yaw) * 6.0D);
            Vec3 toward = entity.m_20191_().m_82399_().m_82546_(base);
            // Aims at the centre of the bounding box. For toward = (0, -2, 6), yaw = atan2(6, 0) -
            // 90 = 0 and pitch = -atan2(-2, 6), which is about 18.4.
            target = new View(base, (float) Math.toDegrees(Math.atan2(toward.f_82481_, toward.f_82479_)) - 90F,
                    (float) -Math.toDegrees(Math.atan2(toward.f_82480_, toward.m_165924_())));
        }
        if (pathTick >= 0) {
            var views = java.util.Arrays.stream(saved).filter(java.util.Objects::nonNull).toList();
            // Each segment lasts 200 ticks, and segment is capped at the last pair. With three
            // views, tick 300 gives segment 1 and local 0.5.
            int segment = Math.min(views.size() - 2, pathTick / 200); float local = Math.min(1.0F, (pathTick - segment * 200) / 200.0F);
            // Smoothstep eases each segment so it starts and ends slowly; local 0.5 gives smooth
            // 0.5, and 0.25 gives 0.15625.
            float smooth = local * local * (3.0F - 2.0F * local); var a = views.get(segment); var b = views.get(segment + 1);
            target = new View(a.eye.m_165921_(b.eye, smooth), Mth.m_14189_(smooth, a.yaw, b.yaw), Mth.m_14179_(smooth, a.pitch, b.pitch));
            // Ends the path after (views - 1) * 200 ticks, leaving target on the last view.
            if (++pathTick >= (views.size() - 1) * 200) pathTick = -1;
        }
        if (target != null) {
            // Subtracts the eye height because the entity position is at its feet while target.eye
            // is the eye position.
            Vec3 desired = target.eye.m_82492_(0, camera.m_20192_(), 0);
            // Moves 20% of the remaining distance each tick, so a 10-block gap becomes 8 after one
            // tick.
            Vec3 next = camera.m_20182_().m_165921_(desired, 0.20D); camera.m_146867_(); camera.m_146884_(next);
            camera.m_146922_(Mth.m_14189_(0.20F, camera.m_146908_(), target.yaw));
            camera.m_146926_(Mth.m_14179_(0.20F, camera.m_146909_(), target.pitch));
        }
        // While no screen is open, clears the player's own input again on each tick.
        if (minecraft.f_91080_ == null) {
            minecraft.f_91074_.f_108618_.f_108567_ = 0F; minecraft.f_91074_.f_108618_.f_108566_ = 0F; minecraft.f_91074_.f_108618_.f_108572_ = false;
        }
    }
}
