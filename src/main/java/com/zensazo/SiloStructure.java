/*
 * Builds, checks and tears down the block shell of a silo-kind DioramaVehicleEntity. casing
 * derives the shell positions from the vehicle's origin and kind, and complete, assemble and
 * remove all walk that same list, so changing its shape changes all three. The missiles.siloBuilt
 * flag, set by assemble and read by assemble and remove, stops placement from repeating and stops
 * removal before a build.
 */
package com.zensazo;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

public final class SiloStructure {
    private SiloStructure() { }

    /**
     * Walks a box of width 2*side+1, depth 3 and height 3, keeping the full floor layer and only
     * the walls above it, plus a middle wall at dx 0 for twins. A single silo gives 9+8+8 = 25
     * positions around one open cell; a twin gives 15+13+13 = 41 around open cells at dx -1 and 1.
     */
    public static List<BlockPos> casing(DioramaVehicleEntity vehicle) {
        List<BlockPos> positions = new ArrayList<>();
        BlockPos origin = vehicle.m_20183_();
        int side = vehicle.kind() == VehicleKind.TWIN_SILO ? 2 : 1;
        for (int dx = -side; dx <= side; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                for (int y = 0; y < 3; y++) {
                    if (y == 0 || Math.abs(dx) == side || Math.abs(dz) == 1 || side == 2 && dx == 0) {
                        positions.add(origin.m_7918_(dx, y, dz));
                    }
                }
            }
        }
        return positions;
    }

    /**
     * False for any non-silo kind, whereas canAssemble returns true for those.
     */
    public static boolean complete(DioramaVehicleEntity vehicle) {
        return vehicle.kind().silo()
                && casing(vehicle).stream()
                .allMatch(position -> vehicle.m_9236_().m_8055_(position).m_60713_(ZensaZo.SILO_CASING.get()));
    }

    /**
     * Checks the whole box, interior included, one layer higher than casing builds (y 0 to 3): 36
     * positions for a single silo and 60 for a twin. A position that already holds casing passes,
     * so a partly built shell does not block assembly.
     */
    public static boolean canAssemble(DioramaVehicleEntity vehicle) {
        if (!vehicle.kind().silo()) {
            return true;
        }
        Level level = vehicle.m_9236_();
        int side = vehicle.kind() == VehicleKind.TWIN_SILO ? 2 : 1;
        for (int dx = -side; dx <= side; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                for (int y = 0; y < 4; y++) {
                    BlockPos position = vehicle.m_20183_().m_7918_(dx, y, dz);
                    if (!level.m_46805_(position)
                            || position.m_123342_() < level.m_141937_()
                            || position.m_123342_() >= level.m_151558_()) {
                        return false;
                    }
                    if (!level.m_46859_(position) && !level.m_8055_(position).m_60713_(ZensaZo.SILO_CASING.get())) {
                        return false;
                    }
                }
            }
        }
        // Fails when the query finds any other silo-kind vehicle that passes the filter.
        return level.m_6443_(DioramaVehicleEntity.class, vehicle.m_20191_(),
                candidate -> candidate != vehicle && candidate.kind().silo() && !candidate.m_213877_()).isEmpty();
    }

    public static void assemble(DioramaVehicleEntity vehicle) {
        if (vehicle.missiles.siloBuilt || !canAssemble(vehicle)) {
            return;
        }
        vehicle.m_146922_(0.0F);
        for (BlockPos position : casing(vehicle)) {
            vehicle.m_9236_().m_7731_(position, ZensaZo.SILO_CASING.get().m_49966_(), 3);
        }
        // Set only after every casing block is placed, so later calls stop at the guard.
        vehicle.missiles.siloBuilt = true;
    }

    public static void remove(DioramaVehicleEntity vehicle) {
        if (!vehicle.missiles.siloBuilt) {
            return;
        }
        // The shell stays while another silo vehicle passing the filter is found.
        if (!vehicle.m_9236_().m_6443_(DioramaVehicleEntity.class, vehicle.m_20191_(),
                candidate -> candidate != vehicle && candidate.kind().silo() && !candidate.m_213877_()).isEmpty()) {
            return;
        }
        for (BlockPos position : casing(vehicle)) {
            // Only positions still holding casing are replaced, so blocks put there since assembly
            // are left alone.
            if (vehicle.m_9236_().m_8055_(position).m_60713_(ZensaZo.SILO_CASING.get())) {
                vehicle.m_9236_().m_7731_(position, Blocks.f_50016_.m_49966_(), 3);
            }
        }
    }
}
