package com.zensazo;

import java.util.concurrent.atomic.LongAdder;

import org.slf4j.LoggerFactory;

/** Thread-safe nanosecond totals per section, enabled by the zensazo.profile system property. */
public final class BattleProfile {
  /**
   * Read once at class load, so setting the property later changes nothing; when false, every
   * method returns without touching the counters.
   */
  public static final boolean ENABLED = Boolean.getBoolean("zensazo.profile");

  /**
   * Slots 0 to 3 match the names mesh, targeting, projectiles and effects that report logs; any
   * other slot throws ArrayIndexOutOfBoundsException.
   */
  private static final LongAdder[] time = new LongAdder[4];
  private static final LongAdder[] calls = new LongAdder[4];

  static {
    for (int i = 0; i < 4; i++) {
      time[i] = new LongAdder();
      calls[i] = new LongAdder();
    }
  }

  /**
   * Returns 0 when disabled, so callers can pass the result to add either way.
   */
  public static long start() {
    return ENABLED ? System.nanoTime() : 0L;
  }

  public static void add(int slot, long started) {
    if (ENABLED) {
      time[slot].add(System.nanoTime() - started);
      calls[slot].increment();
    }
  }

  /**
   * sumThenReset clears each counter, so each report covers only the time since the previous
   * report; nanoseconds are divided into milliseconds, so 2,500,000 ns logs as 2.5.
   */
  public static void report() {
    if (!ENABLED) return;
    for (int i = 0; i < 4; i++) {
      LoggerFactory.getLogger(BattleProfile.class).info(
          "BATTLE PROFILE {} ms={} calls={}",
          new String[]{"mesh", "targeting", "projectiles", "effects"}[i],
          time[i].sumThenReset() / 1_000_000.0D, calls[i].sumThenReset());
    }
  }
}
