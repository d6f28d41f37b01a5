/*
 * Holds shared enums for teams, unit roles, orders, battle states, poses and modes, plus two
 * helpers: byId wraps any integer onto an enum's constants, and label makes display text.
 */
package com.zensazo;

import java.util.Locale;

public final class Types {
    private Types() { }
    public enum ArmyTeam { GREEN(0x248A3D), TAN(0xC9B17B), GRAY(0x8C989B), BLUE(0x3A80B1);
        public final int color; ArmyTeam(int value) { color = value; }
    }
    public enum UnitRole { RIFLEMAN(24, 24, 4), MACHINE_GUNNER(26, 7, 2), BAZOOKA(32, 70, 9), GRENADIER(18, 55, 6),
        MEDIC(18, 40, 2), MORTAR(40, 100, 10), ENGINEER(18, 40, 2), RADIO(18, 40, 2);
        public final int range, cooldown, damage; UnitRole(int r,int c,int d){range=r;cooldown=c;damage=d;}
    }
    public enum BattleOrder { HOLD, ADVANCE, DEFEND, FOLLOW }
    public enum BattleState { SETUP, COMBAT, PAUSED, DOWNED, DESTROYED }
    public enum UnitPose { STANDING, KNEELING, PRONE }
    public enum BattleMode { ELIMINATION, TIMED, CONTINUOUS }
    /**
     * floorMod keeps negative ids in range: id -1 over the four teams gives index 3, BLUE.
     */
    public static <T> T byId(T[] values, int id) { return values[Math.floorMod(id, values.length)]; }
    public static String label(Enum<?> value) {
        String text = value.name().toLowerCase(Locale.ROOT).replace('_', ' ');
        // MACHINE_GUNNER becomes "Machine gunner".
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
