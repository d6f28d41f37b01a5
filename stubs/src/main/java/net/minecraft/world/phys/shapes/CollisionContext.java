// Stand-in for Minecraft's net.minecraft.world.phys.shapes.CollisionContext (not the real one): carries no entity data; shapes do not depend on it.
package net.minecraft.world.phys.shapes;

public interface CollisionContext { }
