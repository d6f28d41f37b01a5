// Stand-in for Minecraft's Attributes (not the real one): the four attributes the mod uses, with vanilla defaults.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
    public static Attribute f_22276_ = new Attribute("generic.max_health", 20);
    public static Attribute f_22277_ = new Attribute("generic.follow_range", 32);
    public static Attribute f_22278_ = new Attribute("generic.knockback_resistance", 0);
    public static Attribute f_22279_ = new Attribute("generic.movement_speed", 0.7);
}
