package com.zensazo;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import standin.Game;
import standin.Host;
import standin.Script;

/** Plays script lines on the stand-in host as the player, and reads back the world. Each test works in its own area. */
final class Play {
    private Play() { }

    static String run(String... lines) {
        Host.start();
        StringBuilder out = new StringBuilder();
        try { for (String line : lines) out.append(Script.run(line)); }
        catch (Exception e) { throw new AssertionError(out + "\nfailed at: " + e, e); }
        return out.toString();
    }

    static String file(String path) throws Exception {
        return run(Files.readAllLines(Path.of(path)).stream().map(String::strip).filter(l -> !l.isEmpty() && !l.startsWith("#")).toArray(String[]::new));
    }

    /** The entity of that class nearest to the block position. */
    static <T extends Entity> T at(Class<T> type, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        T best = null;
        for (Entity e : Game.level.m_8583_())
            if (type.isInstance(e) && !e.m_213877_() && (best == null || e.m_20238_(net.minecraft.world.phys.Vec3.m_82512_(pos)) < best.m_20238_(net.minecraft.world.phys.Vec3.m_82512_(pos)))) best = type.cast(e);
        return best;
    }
}
