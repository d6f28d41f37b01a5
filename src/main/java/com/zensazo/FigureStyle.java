/*
 * Lists the figure styles, each pairing a display label with the unit role and pose it depicts.
 * mesh derives a lowercase name from each constant, fromId resolves a style through Types.byId,
 * and automatic picks a default style from a role and pose.
 */
package com.zensazo;

import java.util.Locale;

/**
 * Several styles share a role and pose, e.g. BAYONET_CHARGE and ADVANCING_RIFLEMAN are both
 * standing riflemen, so role and pose alone cannot recover a style.
 */
public enum FigureStyle {
    STANDING_RIFLEMAN("Standing rifleman", Types.UnitRole.RIFLEMAN, Types.UnitPose.STANDING),
    KNEELING_RIFLEMAN("Kneeling rifleman", Types.UnitRole.RIFLEMAN, Types.UnitPose.KNEELING), PRONE_RIFLEMAN("Prone rifleman", Types.UnitRole.RIFLEMAN, Types.UnitPose.PRONE), ADVANCING_RIFLEMAN("Advancing rifleman", Types.UnitRole.RIFLEMAN, Types.UnitPose.STANDING), BAYONET_CHARGE("Bayonet charge", Types.UnitRole.RIFLEMAN, Types.UnitPose.STANDING), OFFICER_PISTOL("Officer with pistol", Types.UnitRole.RIFLEMAN, Types.UnitPose.STANDING), OFFICER_SIGNALING("Signaling officer", Types.UnitRole.RIFLEMAN, Types.UnitPose.STANDING),
    GRENADE_THROWER("Grenade thrower", Types.UnitRole.GRENADIER, Types.UnitPose.STANDING), GRENADIER_ADVANCING("Advancing grenadier", Types.UnitRole.GRENADIER, Types.UnitPose.STANDING), KNEELING_BAZOOKA("Kneeling bazooka", Types.UnitRole.BAZOOKA, Types.UnitPose.KNEELING), BAZOOKA_BRACED("Braced bazooka", Types.UnitRole.BAZOOKA, Types.UnitPose.KNEELING), KNEELING_MACHINE_GUNNER("Kneeling machine gunner", Types.UnitRole.MACHINE_GUNNER,
            Types.UnitPose.KNEELING), PRONE_MACHINE_GUNNER("Prone machine gunner", Types.UnitRole.MACHINE_GUNNER, Types.UnitPose.PRONE), MORTAR_OPERATOR("Mortar operator", Types.UnitRole.MORTAR, Types.UnitPose.KNEELING), MINE_DETECTOR("Mine detector", Types.UnitRole.ENGINEER, Types.UnitPose.STANDING), RADIOMAN("Kneeling radioman", Types.UnitRole.RADIO, Types.UnitPose.KNEELING), CRAWLING_RIFLEMAN("Crawling rifleman", Types.UnitRole.RIFLEMAN, Types.UnitPose.PRONE),
    WOUNDED_SOLDIER("Wounded soldier", Types.UnitRole.RIFLEMAN, Types.UnitPose.PRONE), PARATROOPER("Paratrooper", Types.UnitRole.RIFLEMAN, Types.UnitPose.STANDING);

    public final String label;
    public final Types.UnitRole role;
    public final Types.UnitPose pose;

    FigureStyle(final String label, final Types.UnitRole role, final Types.UnitPose pose) {
        this.label = label;
        this.role = role;
        this.pose = pose;
    }

    /**
     * Uses Locale.ROOT so PRONE_MACHINE_GUNNER always gives prone_machine_gunner whatever the
     * default locale.
     */
    public String mesh() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static FigureStyle fromId(final int id) {
        return Types.byId(values(), id);
    }

    /**
     * Role is checked first, and pose only matters for machine gunners and the fallback; MEDIC
     * shares RADIOMAN, and bazooka and grenadier roles get one style whatever the pose.
     */
    public static FigureStyle automatic(final Types.UnitRole role, final Types.UnitPose pose) {
        if (role == Types.UnitRole.MORTAR)
            return MORTAR_OPERATOR;
        if (role == Types.UnitRole.ENGINEER)
            return MINE_DETECTOR;
        if (role == Types.UnitRole.RADIO)
            return RADIOMAN;
        if (role == Types.UnitRole.BAZOOKA)
            return KNEELING_BAZOOKA;
        if (role == Types.UnitRole.GRENADIER)
            return GRENADE_THROWER;
        if (role == Types.UnitRole.MEDIC)
            return RADIOMAN;
        if (role == Types.UnitRole.MACHINE_GUNNER)
            return pose == Types.UnitPose.PRONE ? PRONE_MACHINE_GUNNER : KNEELING_MACHINE_GUNNER;
        // Riflemen and any role not matched above land here, e.g. (RIFLEMAN, KNEELING) gives
        // KNEELING_RIFLEMAN and any pose other than prone or kneeling gives STANDING_RIFLEMAN;
        // styles such as BAYONET_CHARGE or PARATROOPER are never returned by this method.
        return pose == Types.UnitPose.PRONE ? PRONE_RIFLEMAN : pose == Types.UnitPose.KNEELING ? KNEELING_RIFLEMAN : STANDING_RIFLEMAN;
    }
}
