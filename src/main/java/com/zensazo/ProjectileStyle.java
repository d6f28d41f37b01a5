/*
 * Gives each kind of shot a display color and scale, says whether it flies under power, names its
 * mesh, and picks a style for a firing actor. forWeapon sorts army men by role and vehicles by
 * kind; any other actor falls back on the lobbed flag.
 */
package com.zensazo;

import java.util.Locale;

public enum ProjectileStyle {
    SHELL(0xB3A35F, 0.34f),
    ROCKET(0x708248, 0.42f),
    GRENADE(0x527039, 0.27f),
    BOMB(0x687644, 0.48f),
    TORPEDO(0x8C989B, 0.48f),
    TRACER(0xFFD17B, 0.24f),
    MLRS_ROCKET(0x738448, 0.55f),
    AT_MISSILE(0x72854D, 0.45f),
    AA_MISSILE(0xC5C7B0, 0.58f),
    TACTICAL_MISSILE(0x74864C, 1.10f),
    CRUISE_MISSILE(0x81937B, 0.75f),
    DEPTH_CHARGE(0x65757B, 0.50f);

    public final int color;
    public final float scale;

    ProjectileStyle(int color, float scale) {
        this.color = color;
        this.scale = scale;
    }

    /**
     * Relies on declaration order: besides ROCKET, the constants from MLRS_ROCKET to
     * CRUISE_MISSILE count as powered, so a constant inserted before DEPTH_CHARGE changes this
     * result.
     */
    public boolean powered() {
        return this == ROCKET || ordinal() >= MLRS_ROCKET.ordinal() && this != DEPTH_CHARGE;
    }

    /**
     * AT_MISSILE gives "projectile_at_missile"; Locale.ROOT keeps the lowercasing independent of
     * the default locale.
     */
    public String mesh() {
        return "projectile_" + name().toLowerCase(Locale.ROOT);
    }

    public static ProjectileStyle forWeapon(BattleActor actor, boolean lobbed) {
        if (actor instanceof ArmyManEntity u) {
            // Bazooka and mortar roles ignore lobbed; only other roles choose between GRENADE and
            // TRACER by it.
            return u.role() == Types.UnitRole.BAZOOKA ? ROCKET
                    : u.role() == Types.UnitRole.MORTAR ? SHELL : lobbed ? GRENADE : TRACER;
        }
        if (actor instanceof DioramaVehicleEntity v) {
            return switch (v.kind()) {
                case BOMBER -> BOMB;
                case SUBMARINE, TORPEDO_BOAT -> TORPEDO;
                case ATTACK_HELICOPTER, MISSILE_TRUCK -> ROCKET;
                case JET, PROP_FIGHTER, ATTACK_PLANE, HELICOPTER, JEEP, APC, SCOUT_CAR, PATROL_BOAT, WATCHTOWER,
                     CARRIER, GUN_NEST, AA_GUN -> TRACER;
                // Unlisted vehicle kinds get SHELL whatever lobbed is.
                default -> SHELL;
            };
        }
        return lobbed ? GRENADE : SHELL;
    }
}
