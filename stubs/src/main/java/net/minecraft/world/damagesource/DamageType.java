// Stand-in for Minecraft's DamageType (not the real one): only the type that damage type keys are keyed by; message id, scaling, exhaustion and effects left out.
package net.minecraft.world.damagesource;

public class DamageType { }
