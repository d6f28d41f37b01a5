// Stand-in for Minecraft's Attribute (not the real one): a name and a default value; ranges and syncing left out.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String name;
    private final double defaultValue;
    public Attribute(String name, double defaultValue) { this.name = name; this.defaultValue = defaultValue; }
    public String getDescriptionId() { return name; }
    public double getDefaultValue() { return defaultValue; }
}
