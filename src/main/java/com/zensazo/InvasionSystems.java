/*
 * Runs capture points and timed reinforcement waves for one battle controller. During setup,
 * capture flags within range are linked as points, up to sixteen of them. While the battle runs,
 * tick() decides each point's owner from which teams have units standing on it with line of sight,
 * and adds to per-team scores. In continuous mode, tick() also calls reinforce() on a fixed
 * period. reinforce() clones stored entity templates into the world, staying within per-team and
 * battle-wide slot limits. All settings, counters and points go through write() and load() under
 * one "Invasion" tag.
 */
package com.zensazo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Battle-local capture and bounded reinforcement systems hosted by a Battle Controller. */
public final class InvasionSystems {
    private final BattleControllerBlockEntity controller;
    public boolean waves;
    /**
     * Period between waves. tick() multiplies it by 20 against the controller's elapsed counter.
     */
    public int interval = 30;
    public int batch = 4;
    /**
     * Limit on slots held by a team's living units. A vehicle counts one slot plus one for each
     * unit it carries.
     */
    public int teamCap = 32;
    public int waveNumber;
    public int spawned;
    public int blocked;
    /**
     * Index that rotates through the template list across waves. It is taken modulo the list size.
     */
    public int cursor;
    /**
     * One score per team, indexed by team ordinal 0 to 3.
     */
    public final int[] scores = new int[4];
    public final List<Point> points = new ArrayList<>();

    public static final class Point {
        public final BlockPos pos;
        /**
         * Owner, initial and challenger hold a team ordinal, or -1 for none. The flag block's TEAM
         * property stores the owner plus one.
         */
        public int owner = -1;
        public int initial = -1;
        public int challenger = -1;
        /**
         * Ticks of uncontested presence by the challenger. It runs 0 to 9, and reaching 10
         * transfers ownership.
         */
        public int progress;
        public boolean contested;
        public Point(BlockPos pos) { this.pos = pos; }
    }

    public InvasionSystems(BattleControllerBlockEntity controller) { this.controller = controller; }

    public boolean link(CaptureFlagBlockEntity flag) {
        // Linking works only during setup, for a flag within 64 blocks of the controller that
        // reports itself available.
        if (controller.phase != BattleControllerBlockEntity.SETUP || flag.m_58899_().m_123331_(controller.m_58899_()) > 64 * 64 || !flag.available(controller)) return false;
        for (Point p : points) if (p.pos.equals(flag.m_58899_())) {
            // An already-listed flag that is now tied to another battle has its owner re-seeded
            // from the block's colour. A flag still tied to this battle keeps its state.
            if (!controller.battleId.equals(flag.battle)) {
                p.owner = p.initial = flag.m_58900_().m_61143_(CaptureFlagBlock.TEAM) - 1;
                p.progress = 0;
                p.challenger = -1;
                p.contested = false;
            }
            flag.bind(controller); controller.changed(); return true;
        }
        // New flags stop being added at sixteen points. Re-linking a listed flag is still allowed.
        if (points.size() >= 16) return false;
        Point p = new Point(flag.m_58899_());
        p.owner = p.initial = flag.m_58900_().m_61143_(CaptureFlagBlock.TEAM) - 1;
        points.add(p); flag.bind(controller); controller.changed(); return true;
    }

    public int claim() {
        if (controller.phase != BattleControllerBlockEntity.SETUP || !(controller.m_58904_() instanceof ServerLevel level)) return 0;
        // A point is dropped only when its chunk is loaded and the flag is gone. Points in
        // unloaded chunks are kept.
        points.removeIf(p -> level.m_46805_(p.pos) && !(level.m_7702_(p.pos) instanceof CaptureFlagBlockEntity));
        int before = points.size(); int r = controller.radius;
        // Shifting right by 4 turns block coordinates into chunk coordinates covering the square
        // around the controller. Chunks that return null are skipped rather than loaded.
        for (int x = (controller.m_58899_().m_123341_() - r) >> 4; x <= (controller.m_58899_().m_123341_() + r) >> 4; x++)
            for (int z = (controller.m_58899_().m_123343_() - r) >> 4; z <= (controller.m_58899_().m_123343_() + r) >> 4; z++) {
                LevelChunk chunk = level.m_7726_().m_7131_(x, z);
                if (chunk == null) continue;
                for (BlockEntity be : chunk.m_62954_().values())
                    if (be instanceof CaptureFlagBlockEntity flag && flag.m_58899_().m_123331_(controller.m_58899_()) <= r * r) link(flag);
            }
        // The return value counts only newly added points, not re-linked ones.
        controller.result = "Capture points linked: " + points.size() + " / 16"; controller.changed(); return points.size() - before;
    }

    public void begin() { cursor = blocked = spawned = waveNumber = 0; Arrays.fill(scores, 0);
        // The owners at battle start become the owners that reset() restores.
        for (Point p : points) { p.initial = p.owner; p.progress = 0; p.challenger = -1; p.contested = false; } }

    /** Restores linked capture points to their initial owners and clears wave progress. */
    public void reset() {
        cursor = blocked = spawned = waveNumber = 0; Arrays.fill(scores, 0);
        for (Point p : points) {
            p.owner = p.initial; p.progress = 0; p.challenger = -1; p.contested = false;
            // The chunk at each point is fetched first so that paint() can find the flag block.
            if (controller.m_58904_() instanceof ServerLevel level) level.m_46745_(p.pos);
            paint(p);
        }
    }

    /**
     * A point counts only while its chunk is loaded and it holds a capture flag bound to this
     * battle's id.
     */
    private boolean present(Point p) { return controller.m_58904_() != null && controller.m_58904_().m_46805_(p.pos)
            && controller.m_58904_().m_7702_(p.pos) instanceof CaptureFlagBlockEntity flag && controller.battleId.equals(flag.battle); }

    public boolean loaded() { return points.stream().allMatch(p -> controller.m_58904_().m_46805_(p.pos)); }

    private void paint(Point p) {
        // The TEAM property is set to owner + 1, so 0 shows a neutral flag.
        if (present(p)) controller.m_58904_().m_7731_(p.pos, controller.m_58904_().m_8055_(p.pos).m_61124_(CaptureFlagBlock.TEAM, p.owner + 1), 3);
    }

    /**
     * Gives the nearest live point the actor's team does not own, offset 1.5 on x from the block
     * corner. It returns null when there is none.
     */
    public Vec3 objective(BattleActor actor) { return points.stream().filter(p -> present(p) && p.owner != actor.armyTeam().ordinal())
            .min(Comparator.comparingDouble(p -> actor.entity().m_20238_(p.pos.m_252807_()))).map(p -> Vec3.m_82539_(p.pos).m_82520_(1.5, 0, 0)).orElse(null); }

    public void tick(List<BattleActor> actors, List<CompoundTag> templates) {
        if (controller.phase != BattleControllerBlockEntity.RUNNING) return;
        for (Point p : points) {
            if (!present(p)) continue; boolean[] present = new boolean[4];
            // A unit counts for a point if it is operational, not in water, within 2 blocks
            // vertically and within 4 blocks horizontally.
            for (BattleActor a : actors) if (a instanceof ArmyManEntity m && m.operational() && !m.m_20069_()
                    && Math.abs(m.m_20186_() - p.pos.m_123342_()) < 2 && m.m_20182_().m_82546_(Vec3.m_82539_(p.pos)).m_165925_() <= 16) {
                BlockHitResult hit = controller.m_58904_().m_45547_(new ClipContext(m.m_146892_(), p.pos.m_252807_(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, m));
                // Line of sight from the unit's eyes to the flag's centre must be clear, or may
                // stop on the flag block itself.
                if (hit.m_6662_() == HitResult.Type.MISS || hit.m_82425_().equals(p.pos)) present[a.armyTeam().ordinal()] = true;
            }
            // active ends as the highest team present. It is used only when exactly one team is
            // there.
            int active = -1, count = 0; for (int i = 0; i < 4; i++) if (present[i]) { active = i; count++; }
            p.contested = count > 1;
            if (count == 1) {
                // Example: a point owned by team 0 with only team 2 on it gains one progress per
                // tick and changes owner on the tenth tick. If team 1 replaces team 2, progress
                // restarts from 0.
                if (active == p.owner) { p.progress = 0; p.challenger = -1; }
                else {
                    if (p.challenger != active) { p.challenger = active; p.progress = 0; }
                    if (++p.progress >= 10) { p.owner = active; controller.report.capture(active); p.progress = 0; p.challenger = -1; paint(p); }
                }
            } else if (count == 0) { p.progress = Math.max(0, p.progress - 1); if (p.progress == 0) p.challenger = -1; }
            // The owner scores one per tick only while no one else is on the point and no capture
            // is in progress. The min saturates the score at Integer.MAX_VALUE.
            if (p.owner >= 0 && !p.contested && p.challenger < 0) scores[p.owner] = Math.min(Integer.MAX_VALUE - 1, scores[p.owner]) + 1;
        }
        if (waves && controller.mode == Types.BattleMode.CONTINUOUS && controller.elapsed % (interval * 20) == 0) reinforce(actors, templates);
    }

    private int slots(BattleActor actor) { return 1 + (actor instanceof DioramaVehicleEntity v ? v.systems.cargo.size() + v.combined.bay.size() : 0); }
    private boolean casualty(BattleActor actor) { return actor.battleState() == Types.BattleState.DESTROYED || actor.battleState() == Types.BattleState.DOWNED; }

    /** Removes emptied wave landing craft and spawns the next batch of reinforcements from the templates. */
    public void reinforce(List<BattleActor> current, List<CompoundTag> templates) {
        // Waves run only in continuous mode, with templates present, and when the actor list is at
        // least as large as rosterSize recorded after the previous wave.
        if (!waves || controller.phase != BattleControllerBlockEntity.RUNNING || controller.mode != Types.BattleMode.CONTINUOUS
                || current.size() < controller.rosterSize || !(controller.m_58904_() instanceof ServerLevel level) || templates.isEmpty()) return;
        // Landing craft from earlier waves are removed once fully launched and emptied of cargo
        // and bay units.
        for (BattleActor actor : current) if (actor instanceof DioramaVehicleEntity wave && wave.kind() == VehicleKind.LANDING_CRAFT && wave.operational()
                && wave.getPersistentData().m_128471_("InvasionWave") && wave.launchProgress() > .99F && wave.systems.cargo.isEmpty() && wave.combined.bay.isEmpty()) wave.m_146870_();
        // The actor list is fetched again so the removals above are not counted.
        current = controller.actors(); waveNumber++; blocked = 0;
        int battleLoad = current.stream().mapToInt(this::slots).sum();
        int made = 0; int[] teamLoad = new int[4];
        // teamLoad counts only living actors, while battleLoad counts every actor including
        // casualties.
        for (BattleActor actor : current) if (!casualty(actor)) teamLoad[actor.armyTeam().ordinal()] += slots(actor);
        // Each template is tried at most once per wave, and at most batch units are created.
        // Rejected templates still advance cursor.
        for (int attempt = 0; attempt < templates.size() && made < batch; attempt++) {
            CompoundTag tag = templates.get(Math.floorMod(cursor++, templates.size())).m_6426_();
            if (!tag.m_128461_("id").equals("zensazo:army_man") && !tag.m_128461_("id").equals("zensazo:landing_craft")) continue;
            clearReferences(tag); Entity entity = EntityType.m_20645_(tag, level, loaded -> loaded);
            if (!(entity instanceof BattleActor actor)) continue;
            // Example: a team holding 30 slots with teamCap 32 cannot take a landing craft
            // carrying two units (cost 3), because 33 is over 32.
            int cost = slots(actor), team = actor.armyTeam().ordinal();
            // In SURVIVAL missions team 0 gets no reinforcements.
            if (controller.rules.mission == FinalBattle.Mission.SURVIVAL && team == 0) { entity.m_146870_(); continue; }
            if (teamLoad[team] + cost > teamCap) { entity.m_146870_(); continue; }
            actor.setBattleState(Types.BattleState.SETUP); actor.bind(controller); actor.entity().m_21153_(actor.entity().m_21233_());
            if (!safeSpawn(actor, level)) { blocked++; entity.m_146870_(); continue; }
            // When the battle-wide limit would be exceeded, downed or destroyed actors are removed
            // until the new unit fits.
            if (battleLoad + cost > BattleControllerBlockEntity.MAX_UNITS) for (BattleActor old : current) if (!old.entity().m_213877_() && casualty(old)) {
                battleLoad -= slots(old); old.entity().m_146870_(); if (battleLoad + cost <= BattleControllerBlockEntity.MAX_UNITS) break; }
            if (battleLoad + cost > BattleControllerBlockEntity.MAX_UNITS) { entity.m_146870_(); continue; }
            entity.getPersistentData().m_128379_("InvasionWave", true);
            // Counters rise only if the level accepts the entity.
            if (level.m_7967_(entity)) { actor.activate(); teamLoad[team] += cost; battleLoad += cost; made++; spawned++; }
        }
        controller.rosterSize = controller.actors().size(); controller.changed();
    }

    private static void clearReferences(CompoundTag tag) {
        // Stored ids and battle links are removed so each copy becomes a new entity not tied to
        // earlier units or controllers. Nested Cargo and AircraftBay entries are cleaned the same
        // way.
        for (String key : new String[]{"UUID", "BattleId", "Controller", "HomeCarrier", "PriorityTarget"}) tag.m_128473_(key);
        tag.m_128469_("ForgeData").m_128473_("ArmyTarget");
        for (String list : new String[]{"Cargo", "AircraftBay"}) for (Tag child : tag.m_128437_(list, Tag.TAG_COMPOUND)) clearReferences((CompoundTag) child);
    }

    private boolean safeSpawn(BattleActor actor, ServerLevel level) {
        Entity entity = actor.entity(); Vec3 base = entity.m_20182_();
        boolean ship = entity instanceof DioramaVehicleEntity vehicle && vehicle.kind().ship();
        for (int i = 0; i < 25; i++) {
            // Try 0 is the template's own position. Later tries form rings of eight at 45 degree
            // steps. Ground rings have radius 1, 2 and 3, and ship rings have radius 4, 7 and 10.
            // For example, try 9 is on the second ring, at radius 2 for ground units or 7 for
            // ships.
            double radius = i == 0 ? 0 : (ship ? 4 + ((i - 1) / 8) * 3 : 1 + ((i - 1) / 8));
            double angle = Math.PI * i / 4;
            entity.m_146884_(base.m_82520_(Math.cos(angle) * radius, 0, Math.sin(angle) * radius));
            if (entity.m_20182_().m_82557_(controller.m_58899_().m_252807_()) > 64 * 64) continue;
            // The area under the entity's box, up to 2 blocks above its feet, must be loaded.
            if (!level.m_46832_(BlockPos.m_274561_(entity.m_20191_().f_82288_, entity.m_20186_(), entity.m_20191_().f_82290_),
                    BlockPos.m_274561_(entity.m_20191_().f_82291_, entity.m_20186_() + 2, entity.m_20191_().f_82293_))) continue;
            // The box must be free of blocks and of living battle actors.
            if (!level.m_45756_(entity, entity.m_20191_())
                    || !level.m_6249_(entity, entity.m_20191_(), other -> other instanceof BattleActor toy && !casualty(toy)).isEmpty()) continue;
            if (ship) {
                // Ships need water just below them. Ground units need no fluid at their feet and
                // solid footing 0.15 below.
                if (level.m_6425_(BlockPos.m_274561_(entity.m_20185_(), entity.m_20186_() - .25, entity.m_20189_())).m_205070_(FluidTags.f_13131_)) return true;
            } else if (level.m_6425_(entity.m_20183_()).m_76178_() && !level.m_45756_(entity, entity.m_20191_().m_82386_(0, -.15, 0))) return true;
        }
        return false;
    }

    /** Installation-only cycle actions scoped to invasion systems. */
    public void action(String command) {
        if (controller.phase != BattleControllerBlockEntity.SETUP) return;
        switch (command) {
            case "i_claim" -> claim();
            // Turning waves on also switches the battle to continuous mode.
            case "i_waves" -> { waves = !waves; if (waves) controller.mode = Types.BattleMode.CONTINUOUS; }
            // Cycles 15, 30, 60, 120, then back to 15. Any other stored value jumps to 15.
            case "i_interval" -> interval = interval == 15 ? 30 : interval == 30 ? 60 : interval == 60 ? 120 : 15;
            // Batch doubles from 2 to 16, then wraps back to 2. Team cap cycles 16, 32, 64 in the
            // same way.
            case "i_batch" -> batch = batch >= 16 ? 2 : batch * 2;
            case "i_cap" -> teamCap = teamCap >= 64 ? 16 : teamCap * 2;
            // Unknown commands return without marking the controller changed.
            default -> { return; }
        }
        controller.changed();
    }

    public void write(CompoundTag t) {
        CompoundTag tag = new CompoundTag(); tag.m_128379_("Waves", waves); tag.m_128405_("Interval", interval); tag.m_128405_("Batch", batch); tag.m_128405_("Cap", teamCap);
        tag.m_128405_("WaveNumber", waveNumber); tag.m_128405_("Spawned", spawned); tag.m_128405_("Blocked", blocked); tag.m_128405_("Cursor", cursor); tag.m_128385_("Scores", scores);
        ListTag list = new ListTag();
        for (Point p : points) { CompoundTag entry = new CompoundTag(); entry.m_128356_("Pos", p.pos.m_121878_()); entry.m_128405_("Owner", p.owner); entry.m_128405_("Initial", p.initial); entry.m_128405_("Challenger", p.challenger); entry.m_128405_("Progress", p.progress); entry.m_128379_("Contested", p.contested); list.add(entry); }
        tag.m_128365_("Points", list); t.m_128365_("Invasion", tag);
    }

    public void load(CompoundTag t) {
        if (!t.m_128441_("Invasion")) return; CompoundTag tag = t.m_128469_("Invasion");
        // Values are clamped to the ranges action() can produce. A missing tag leaves all current
        // settings as they are.
        waves = tag.m_128471_("Waves"); interval = Math.max(15, Math.min(120, tag.m_128451_("Interval"))); batch = Math.max(2, Math.min(16, tag.m_128451_("Batch"))); teamCap = Math.max(16, Math.min(64, tag.m_128451_("Cap")));
        waveNumber = Math.max(0, tag.m_128451_("WaveNumber")); spawned = Math.max(0, tag.m_128451_("Spawned")); blocked = Math.max(0, tag.m_128451_("Blocked")); cursor = Math.max(0, tag.m_128451_("Cursor"));
        int[] saved = tag.m_128465_("Scores"); Arrays.fill(scores, 0); for (int i = 0; i < Math.min(4, saved.length); i++) scores[i] = Math.max(0, saved[i]);
        // Saved points more than 64 blocks from the controller are dropped. Progress is clamped to
        // 9 because 10 would already have finished a capture.
        points.clear(); for (Tag object : tag.m_128437_("Points", Tag.TAG_COMPOUND)) { if (points.size() >= 16) break; CompoundTag entry = (CompoundTag) object; Point p = new Point(BlockPos.m_122022_(entry.m_128454_("Pos"))); if (p.pos.m_123331_(controller.m_58899_()) > 64 * 64) continue; p.owner = Math.max(-1, Math.min(3, entry.m_128451_("Owner"))); p.initial = Math.max(-1, Math.min(3, entry.m_128451_("Initial"))); p.challenger = Math.max(-1, Math.min(3, entry.m_128451_("Challenger"))); p.progress = Math.max(0, Math.min(9, entry.m_128451_("Progress"))); p.contested = entry.m_128471_("Contested"); points.add(p); }
    }
}
