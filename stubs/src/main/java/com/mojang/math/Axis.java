// Stand-in for Minecraft's com.mojang.math.Axis (not the real one): rotations about the positive X, Y and Z axes as joml quaternions.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    public static final Axis f_252529_ = r -> new Quaternionf().rotationX(r);
    public static final Axis f_252436_ = r -> new Quaternionf().rotationY(r);
    public static final Axis f_252403_ = r -> new Quaternionf().rotationZ(r);
    /** rotation, in radians */
    Quaternionf m_252961_(float radians);
    default Quaternionf m_252977_(float degrees) { return m_252961_(degrees * ((float) Math.PI / 180f)); }
}
