package com.zensazo;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import standin.Actions;
import standin.Client;
import standin.Game;
import standin.Host;
import standin.Script;

/** Plays script lines on the stand-in host as the player, and reads back the world. Each test works in its own area. */
final class Play {
    private Play() { }

    /** A fresh start for a test: no screen, standing, survival, the player at X Y Z; then the lines. */
    static String start(int x, int y, int z, String... lines) {
        // Clears the screen, sneak, shift and creative states so none carries over from an earlier
        // test. Messages are cleared so the output belongs to this test only.
        Host.start(); Client.closeScreen(); Actions.sneak(false); Client.shift(false); Actions.creative(false); Actions.moveTo(x, y, z); Actions.look(0, 0); Game.messages.clear();
        return run(lines);
    }

    static String run(String... lines) {
        Host.start();
        StringBuilder out = new StringBuilder();
        try { for (String line : lines) out.append(Script.run(line)); }
        catch (Exception e) { throw new AssertionError(out + "\nfailed at: " + e, e); }
        return out.toString();
    }

    static String file(String path) throws Exception {
        // Lines are stripped, and blank lines and lines starting with # are skipped.
        return start(0, 0, 0, Files.readAllLines(Path.of(path)).stream().map(String::strip).filter(l -> !l.isEmpty() && !l.startsWith("#")).toArray(String[]::new));
    }

    /** Ticks until the condition holds, at most max ticks; returns the ticks taken, failing past max. */
    static int until(java.util.function.BooleanSupplier c, int max) {
        // The condition is checked before each tick, so it returns 0 if already true. It is
        // checked max+1 times over max ticks.
        for (int n = 0; ; n++) { if (c.getAsBoolean()) return n; if (n >= max) throw new AssertionError("not within " + max + " ticks"); Host.tick(1); }
    }

    /** The entity of that class nearest to the block position. */
    static <T extends Entity> T at(Class<T> type, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        T best = null;
        // Removed entities are skipped. On a tie the earlier entity stays. It returns null when
        // nothing matches.
        for (Entity e : Game.level.m_8583_())
            if (type.isInstance(e) && !e.m_213877_() && (best == null || e.m_20238_(net.minecraft.world.phys.Vec3.m_82512_(pos)) < best.m_20238_(net.minecraft.world.phys.Vec3.m_82512_(pos)))) best = type.cast(e);
        return best;
    }
}
