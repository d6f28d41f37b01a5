// Stand-in for Minecraft's Camera (not the real one): first person at the camera entity's eyes, as of the latest tick; no third person, bobbing or frame interpolation.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Entity entity() { return Minecraft.m_91087_().camera; }
    public Vec3 m_90583_() { return entity().m_146892_(); }
    public float m_90589_() { return entity().m_146909_(); }
    public float m_90590_() { return entity().m_146908_(); }
}
