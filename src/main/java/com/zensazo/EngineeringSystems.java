/*
 * Lets a bridge-layer vehicle place a temporary bridge across a gap ahead of it, and lets a
 * mine-clearing vehicle disarm nearby mines. deploy scans forward for a gap between solid banks,
 * spends supplies and places bridge blocks. It records, for each cell, whether that cell held
 * water, and remove and restore rely on that record. save and load persist the record together
 * with the cleared-mine count. tick returns at once for CIWS; for every other kind it ends with
 * ground movement.
 */
package com.zensazo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Bridge-layer spans and mine-clearing tank rules. */
public final class EngineeringSystems {
    private final DioramaVehicleEntity v;
    /**
     * Keys are the span cells in placement order; a value is true when the cell held source water
     * at deploy time, so remove puts water back instead of air.
     */
    private final Map<BlockPos, Boolean> bridge = new LinkedHashMap<>();
    public int cleared;

    public EngineeringSystems(final DioramaVehicleEntity v) {
        this.v = v;
    }

    /**
     * Asks the server level for each recorded cell's chunk before remove and restore read and
     * write those cells.
     */
    private void loadSpan() {
        if (v.m_9236_() instanceof ServerLevel level)
            for (final BlockPos p : bridge.keySet())
                level.m_46745_(p);
    }

    public void restore() {
        if (bridge.isEmpty())
            return;
        loadSpan();
        // If any cell now holds something other than air, water or the bridge block, the span has
        // been built over, so the whole bridge is recovered instead of being placed again.
        if (bridge.keySet().stream().anyMatch(p -> !v.m_9236_().m_8055_(p).m_60795_() && !v.m_9236_().m_8055_(p).m_60713_(Blocks.f_49990_) && !v.m_9236_().m_8055_(p).m_60713_(ZensaZo.FIELD_BRIDGE.get()))) {
            remove();
            return;
        }
        for (final BlockPos p : bridge.keySet())
            v.m_9236_().m_7731_(p, ZensaZo.FIELD_BRIDGE.get().m_49966_(), 3);
        v.launchVisual(1.0F, 0);
    }

    public boolean deployed() {
        return !bridge.isEmpty();
    }

    /**
     * Scans rows 2 to 9 ahead, three cells wide. For example, a bank at row 2, gap rows 3 to 5 and
     * a bank at row 6 give a 9-cell span that costs 30 supplies.
     */
    public String deploy() {
        if (v.kind() != VehicleKind.BRIDGE_LAYER || !bridge.isEmpty())
            return "One bridge is already deployed.";
        final Direction forward = Direction.m_122364_(v.m_146908_());
        final Direction side = forward.m_122427_();
        final BlockPos floor = v.m_20183_().m_7495_();
        final List<BlockPos> span = new ArrayList<>();
        boolean gap = false;
        for (int n = 2; n <= 9; n++) {
            final BlockPos mid = floor.m_5484_(forward, n);
            boolean bank = true;
            for (int x = -1; x <= 1; x++) {
                final BlockPos p = mid.m_5484_(side, x);
                // A single unloaded, out-of-border or unbuildable cell aborts the scan before
                // anything changes.
                if (!v.m_9236_().m_46805_(p) || !v.m_9236_().m_6857_().m_61937_(p) || !v.m_9236_().m_46739_(p))
                    return "Bridge path is outside the loaded battlefield.";
                bank &= v.m_9236_().m_8055_(p).m_60783_(v.m_9236_(), p, Direction.UP);
            }
            if (bank) {
                // Only the first solid row after a gap closes the span; solid rows before any gap
                // are passed over.
                if (gap) {
                    if (v.systems.stock() < 30)
                        return "Bridge deployment needs 30 engineering supplies.";
                    v.systems.spendStock(30);
                    v.m_146922_(forward.m_122435_());
                    for (final BlockPos p : span) {
                        bridge.put(p, v.m_9236_().m_6425_(p).m_205070_(FluidTags.f_13131_));
                        v.m_9236_().m_7731_(p, ZensaZo.FIELD_BRIDGE.get().m_49966_(), 3);
                    }
                    v.launchVisual(1.0F, 0);
                    return "Bridge deployed. Reset or pack up to recover the span.";
                }
            } else {
                gap = true;
                for (int x = -1; x <= 1; x++) {
                    final BlockPos p = mid.m_5484_(side, x);
                    final BlockState state = v.m_9236_().m_8055_(p);
                    // Water counts as open only when its fluid state is a source.
                    final boolean water = state.m_60713_(Blocks.f_49990_) && v.m_9236_().m_6425_(p).m_76170_();
                    // Each gap cell also needs no block entity and two empty blocks above it.
                    if ((!state.m_60795_() && !water) || v.m_9236_().m_7702_(p) != null || !v.m_9236_().m_8055_(p.m_7494_()).m_60795_() || !v.m_9236_().m_8055_(p.m_6630_(2)).m_60795_())
                        return "Bridge needs a clear, three-block-wide gap with solid banks.";
                    // 3600 is a squared distance, so 60 blocks from the controller position, or
                    // from the vehicle when there is no controller.
                    if (p.m_123331_(v.controller() == null ? v.m_20183_() : v.controllerPos) > 3600.0)
                        return "Bridge exceeds the scene boundary.";
                    span.add(p.m_7949_());
                }
            }
        }
        return "No far bank found. Face a gap up to seven blocks wide.";
    }

    /**
     * Only cells still holding the bridge block are reverted, so anything placed there since is
     * left alone; the record is cleared either way.
     */
    public void remove() {
        loadSpan();
        for (final Map.Entry<BlockPos, Boolean> entry : bridge.entrySet())
            if (v.m_9236_().m_8055_(entry.getKey()).m_60713_(ZensaZo.FIELD_BRIDGE.get()))
                v.m_9236_().m_7731_(entry.getKey(), (entry.getValue() ? Blocks.f_49990_ : Blocks.f_50016_).m_49966_(), 3);
        bridge.clear();
        v.launchVisual(0.0F, 0);
    }

    public void tick() {
        if (v.kind() == VehicleKind.CIWS)
            return;
        // Runs on every third animation tick while stock remains; each disarmed mine costs one
        // supply, so a pass stops disarming once stock is spent.
        if (v.kind() == VehicleKind.MINE_CLEARING_TANK && v.animationClock() % 3 == 0 && v.systems.stock() > 0) {
            final double yaw = Math.toRadians(v.m_146908_());
            // The nose lies two blocks ahead along the yaw; 6.25 is 2.5 squared, so mines within
            // 2.5 blocks of it qualify, taken from the bounding box grown by 3.
            final Vec3 nose = v.m_20182_().m_82520_(-Math.sin(yaw) * 2, 0, Math.cos(yaw) * 2);
            for (final DioramaVehicleEntity mine : v.m_9236_().m_6443_(DioramaVehicleEntity.class, v.m_20191_().m_82400_(3), e -> e.isMine() && e.operational() && v.sameBattle(e) && e.m_20182_().m_82557_(nose) < 6.25))
                if (v.systems.spendStock(1)) {
                    mine.disarm();
                    cleared++;
                }
        }
        v.systems.groundMove();
    }

    public void save(final CompoundTag t) {
        final ListTag cells = new ListTag();
        bridge.forEach((p, water) -> {
            final CompoundTag cell = new CompoundTag();
            cell.m_128356_("Pos", p.m_121878_());
            cell.m_128379_("Water", water);
            cells.add(cell);
        });
        t.m_128365_("EngineeringBridge", cells);
        t.m_128405_("MinesCleared", cleared);
    }

    public void load(final CompoundTag t) {
        bridge.clear();
        for (final Tag row : t.m_128437_("EngineeringBridge", Tag.TAG_COMPOUND)) {
            // At most 24 cells are loaded, and cells 64 blocks (4096 squared) or farther from the
            // vehicle are dropped.
            if (bridge.size() >= 24)
                break;
            final CompoundTag cell = (CompoundTag) row;
            final BlockPos p = BlockPos.m_122022_(cell.m_128454_("Pos"));
            if (p.m_123331_(v.m_20183_()) < 4096.0)
                bridge.put(p, cell.m_128471_("Water"));
        }
        // A negative stored count becomes zero.
        cleared = Math.max(0, t.m_128451_("MinesCleared"));
    }
}
