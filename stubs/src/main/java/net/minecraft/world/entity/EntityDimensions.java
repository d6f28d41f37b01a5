// Stand-in for Minecraft's EntityDimensions (not the real one): width and height of an entity's box.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class EntityDimensions {
    public final float f_20377_;
    public float f_20378_;
    public EntityDimensions(float width, float height) { f_20377_ = width; f_20378_ = height; }
    public static EntityDimensions m_20395_(float width, float height) { return new EntityDimensions(width, height); }
    /** The box of this size standing at pos (bottom centre). */
    public AABB makeBoundingBox(Vec3 pos) {
        double w = f_20377_ / 2.0;
        return new AABB(pos.f_82479_ - w, pos.f_82480_, pos.f_82481_ - w, pos.f_82479_ + w, pos.f_82480_ + f_20378_, pos.f_82481_ + w);
    }
}
