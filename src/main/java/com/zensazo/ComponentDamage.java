/*
 * Hits raise track and turret damage fractions that reduce the vehicle's speed and turn rate while
 * component rules are enabled; repair lowers them, and apply pushes the result to the speed
 * attribute.
 */
package com.zensazo;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class ComponentDamage {
    private final DioramaVehicleEntity vehicle;
    public float tracks, turret;
    public ComponentDamage(DioramaVehicleEntity vehicle){ this.vehicle = vehicle; }
    public boolean enabled(){ return vehicle.kind().armor() && vehicle.controller()!=null && vehicle.controller().rules.components; }
    public void hit(float damage, boolean feet){
        if(!enabled()) return;
        // A hit of 50 adds 0.5 to tracks but only about 0.42 to turret.
        if(feet) tracks = Mth.m_14036_(tracks + damage/100f,0,1);
        else turret = Mth.m_14036_(turret + damage/120f,0,1);
        apply();
    }
    /**
     * Turret damage 1 leaves a quarter of the turn rate.
     */
    public float turnRate(){ return enabled() ? 1f-turret*.75f : 1f; }
    public boolean damaged(){ return tracks > 0 || turret > 0; }
    /**
     * Three repairs clear full damage.
     */
    public void repair(){ tracks = Math.max(0,tracks-.4f); turret = Math.max(0,turret-.4f); apply(); }
    public void apply(){ AttributeInstance speed = vehicle.m_21051_(Attributes.f_22279_);
        // Tracks at 1 cut base speed to 30%.
        if(speed!=null) speed.m_22100_(vehicle.kind().speed() * (enabled()?1f-tracks*.70f:1f)); }
    public void save(CompoundTag tag){ tag.m_128350_("TrackDamage",tracks); tag.m_128350_("TurretDamage",turret); }
    public void load(CompoundTag tag){ tracks=Mth.m_14036_(tag.m_128457_("TrackDamage"),0,1); turret=Mth.m_14036_(tag.m_128457_("TurretDamage"),0,1);
        if(!Float.isFinite(tracks)) tracks=0; if(!Float.isFinite(turret)) turret=0; }
}
