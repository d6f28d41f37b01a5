// Stand-in for Minecraft's LookControl (not the real one): turns the mob's head and pitch toward the wanted point, within the given limits per tick.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl {
    private final Mob mob;
    private Vec3 wanted;
    private float maxYaw, maxPitch;
    public LookControl(Mob mob) { this.mob = mob; }
    public void m_24960_(Entity target, float maxYaw, float maxPitch) { wanted = target.m_146892_(); this.maxYaw = maxYaw; this.maxPitch = maxPitch; }
    public void tick() {
        if (wanted == null) return;
        Vec3 d = wanted.m_82546_(mob.m_146892_());
        float yaw = (float) Math.toDegrees(Math.atan2(d.f_82481_, d.f_82479_)) - 90, pitch = (float) -Math.toDegrees(Math.atan2(d.f_82480_, d.m_165924_()));
        mob.m_5616_(Mth.m_14148_(mob.yHeadRot, yaw, maxYaw));
        mob.m_146926_(Mth.m_14148_(mob.m_146909_(), pitch, maxPitch));
        wanted = null;
    }
}
