// Stand-in for Minecraft's EntityDataAccessor (not the real one): a key with an id from one global counter; the serializer only names the value type.
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
    private final int id;
    public EntityDataAccessor(int id, EntityDataSerializer<T> serializer) { this.id = id; }
    @Override public String toString() { return "<entity data: " + id + ">"; }
}
