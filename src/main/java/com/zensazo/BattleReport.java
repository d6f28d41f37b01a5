/*
 * Keeps per-team counters of losses, shots and flag captures plus a rolling log of at most 32
 * timestamped events, all tied to one controller. The static hooks shot and transition look up the
 * actor's controller and count only while it is RUNNING. write and load round-trip all of it under
 * a single BattleReport compound.
 */
package com.zensazo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/** Compact per-faction telemetry for the battle controller. */
public final class BattleReport {
  private final BattleControllerBlockEntity controller;
  /**
   * Each array has one slot per team, indexed by ArmyTeam ordinal.
   */
  public final int[] losses = new int[4];
  public final int[] shots = new int[4];
  public final int[] objectives = new int[4];
  private final List<String> events = new ArrayList<>();
  public BattleReport(BattleControllerBlockEntity controller) { this.controller = controller; }
  public void reset() { Arrays.fill(losses, 0); Arrays.fill(shots, 0); Arrays.fill(objectives, 0); events.clear(); }
  /**
   * Once 32 entries are stored the oldest is dropped; the prefix is elapsed / 20 in whole seconds,
   * so 130 gives "6s: ".
   */
  public void event(String text) { if (events.size() >= 32) events.remove(0); events.add(controller.elapsed/20 + "s: " + text); }
  public void capture(int team) {
    if (team >= 0 && team < 4) { objectives[team]++; event(Types.label(Types.ArmyTeam.values()[team]) + " captured a flag"); }
  }
  public static void shot(BattleActor actor) {
    BattleControllerBlockEntity controller = actor.controller();
    if (controller != null && controller.phase == BattleControllerBlockEntity.RUNNING)
      controller.report.shots[actor.armyTeam().ordinal()] =
          Math.min(Integer.MAX_VALUE - 1, controller.report.shots[actor.armyTeam().ordinal()]) + 1;
  }
  public static void transition(BattleActor actor, Types.BattleState next) {
    if (actor.entity().m_9236_().f_46443_) return;
    Types.BattleState old = actor.battleState();
    // A loss counts only on the first move into DOWNED or DESTROYED, so going from DOWNED to
    // DESTROYED is not counted twice.
    if ((next == Types.BattleState.DESTROYED || next == Types.BattleState.DOWNED)
        && old != Types.BattleState.DOWNED && old != Types.BattleState.DESTROYED) {
      BattleControllerBlockEntity controller = actor.controller();
      if (controller != null && controller.phase == BattleControllerBlockEntity.RUNNING) {
        controller.report.losses[actor.armyTeam().ordinal()]++;
        controller.report.event(Types.label(actor.armyTeam()) + " lost " + BattleTelemetry.label(actor));
      }
    }
  }
  public void write(CompoundTag tag) {
    CompoundTag s = new CompoundTag();
    s.m_128385_("Losses", losses); s.m_128385_("Shots", shots);
    s.m_128385_("Objectives", objectives);
    ListTag list = new ListTag(); events.forEach(e -> list.add(StringTag.m_129297_(e)));
    s.m_128365_("Events", list); tag.m_128365_("BattleReport", s);
  }
  public void load(CompoundTag tag) {
    // Calling reset first means any key missing from the tag leaves its counters at zero and the
    // log empty.
    reset(); CompoundTag s = tag.m_128469_("BattleReport");
    copy(s.m_128465_("Losses"), losses); copy(s.m_128465_("Shots"), shots);
    copy(s.m_128465_("Objectives"), objectives);
    for (Tag t : s.m_128437_("Events", Tag.TAG_STRING)) {
      if (events.size() >= 32) break;
      // At most 32 events are loaded, each cut to 128 characters.
      String e = t.m_7916_(); events.add(e.substring(0, Math.min(128, e.length())));
    }
  }
  private static void copy(int[] from, int[] to) {
    // At most four entries are copied and negative values are raised to 0; a shorter saved array
    // leaves the remaining slots at zero.
    for (int i = 0; i < Math.min(from.length, 4); i++) to[i] = Math.max(0, from[i]);
  }
}
