// Stand-in for Minecraft's AttributeInstance (not the real one): a base value; modifiers left out, so the value is the base.
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
    private final Attribute attribute;
    private double base;
    public AttributeInstance(Attribute attribute, double base) { this.attribute = attribute; this.base = base; }
    public Attribute getAttribute() { return attribute; }
    public void m_22100_(double value) { base = value; }
    public double getValue() { return base; }
}
