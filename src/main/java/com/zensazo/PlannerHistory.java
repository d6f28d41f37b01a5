package com.zensazo;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** Undo and redo of the formation planner's edits: each edit keeps the saved NBT of its toys before and after. */
public final class PlannerHistory {
    private static final Map<ServerPlayer, PlannerHistory> HISTORY = new WeakHashMap<>();
    private static final int LIMIT = 16;
    private record Edit(List<CompoundTag> before, List<CompoundTag> after) {}
    private final Deque<Edit> undo = new ArrayDeque<>(), redo = new ArrayDeque<>();

    public static PlannerHistory of(ServerPlayer player) { return HISTORY.computeIfAbsent(player, p -> new PlannerHistory()); }

    public static List<CompoundTag> snapshot(List<BattleActor> toys) {
        List<CompoundTag> list = new ArrayList<>();
        for (BattleActor a : toys) { CompoundTag t = new CompoundTag(); if (a.entity().m_20223_(t)) list.add(t); }
        return list;
    }

    // an edit that changed no toy's saved state (a refused Arrange) is not kept
    public void record(List<CompoundTag> before, List<CompoundTag> after) {
        if (before.equals(after)) return;
        undo.push(new Edit(before, after)); if (undo.size() > LIMIT) undo.removeLast(); redo.clear();
    }

    // toys only in the state left behind are removed (a paste is undone that way), the others get their saved state back
    public String replay(ServerPlayer player, boolean redo) {
        Deque<Edit> from = redo ? this.redo : undo, to = redo ? undo : this.redo;
        if (from.isEmpty()) return redo ? "Nothing to redo." : "Nothing to undo.";
        Edit edit = from.peek(); List<CompoundTag> leave = redo ? edit.before : edit.after, restore = redo ? edit.after : edit.before;
        ServerLevel level = player.m_284548_(); Set<UUID> kept = new HashSet<>(); restore.forEach(t -> kept.add(t.m_128342_("UUID")));
        for (CompoundTag t : leave)
            if (!(level.m_8791_(t.m_128342_("UUID")) instanceof BattleActor a) || !FormationPlanner.editable(player, a))
                return "Cannot " + (redo ? "redo" : "undo") + ": those toys are gone or no longer editable in setup.";
        for (CompoundTag t : leave) if (!kept.contains(t.m_128342_("UUID"))) level.m_8791_(t.m_128342_("UUID")).m_146870_();
        for (CompoundTag t : restore) {
            Entity e = level.m_8791_(t.m_128342_("UUID"));
            if (e != null) e.m_20258_(t);
            else if ((e = EntityType.m_20645_(t.m_6426_(), level, x -> x)) != null) level.m_7967_(e);
        }
        to.push(from.pop());
        return (redo ? "Redid" : "Undid") + " the last planner edit (" + Math.max(leave.size(), restore.size()) + " toys).";
    }
}
