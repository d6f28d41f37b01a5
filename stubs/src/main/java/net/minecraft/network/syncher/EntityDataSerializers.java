// Stand-in for Minecraft's EntityDataSerializers (not the real one): the value kinds the mod uses, as markers.
package net.minecraft.network.syncher;

import net.minecraft.core.Rotations;

public class EntityDataSerializers {
    public static EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>() { };
    public static EntityDataSerializer<Float> f_135029_ = new EntityDataSerializer<>() { };
    public static EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>() { };
    public static EntityDataSerializer<Rotations> f_135037_ = new EntityDataSerializer<>() { };
}
