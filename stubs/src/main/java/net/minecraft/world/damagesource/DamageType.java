// Stand-in for Minecraft's DamageType (not the real one): just the message id; scaling, exhaustion and effects left out.
package net.minecraft.world.damagesource;

public class DamageType {
    public final String msgId;
    public DamageType(String msgId) { this.msgId = msgId; }
}
