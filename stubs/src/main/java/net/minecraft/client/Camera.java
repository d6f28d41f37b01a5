// Stand-in for Minecraft's Camera (not the real one): first person at the camera entity's eyes, interpolated by the frame's partial tick; no third person or bobbing.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    /** Partial tick of the frame being drawn (1 between frames: the latest tick's values). */
    public float partialTick = 1F;
    private Entity entity() { return Minecraft.m_91087_().camera; }
    public Vec3 m_90583_() {
        Entity e = entity(); if (e == null) return new Vec3(0, 0, 0);
        float p = partialTick;
        return new Vec3(e.f_19790_ + (e.m_20185_() - e.f_19790_) * p, e.f_19791_ + (e.m_20186_() - e.f_19791_) * p + e.m_20192_(), e.f_19792_ + (e.m_20189_() - e.f_19792_) * p);
    }
    public float m_90589_() { Entity e = entity(); return e == null ? 0 : e.f_19860_ + (e.m_146909_() - e.f_19860_) * partialTick; }
    public float m_90590_() { Entity e = entity(); return e == null ? 0 : e.f_19859_ + (e.m_146908_() - e.f_19859_) * partialTick; }
}
