// Stand-in for Minecraft's net.minecraft.world.phys.shapes.Shapes (not the real one): shapes as box lists; "or" is the list union (overlaps are not merged).
package net.minecraft.world.phys.shapes;

import java.util.*;
import net.minecraft.world.phys.AABB;

public class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of()) { };
    public static VoxelShape m_83040_() { return EMPTY; }
    public static VoxelShape m_83048_(double x1, double y1, double z1, double x2, double y2, double z2) {
        // Unlike Shapes.box, a min above its max is not rejected.
        return x1 == x2 || y1 == y2 || z1 == z2 ? EMPTY : new VoxelShape(List.of(new AABB(x1, y1, z1, x2, y2, z2))) { };
    }
    public static VoxelShape m_83110_(VoxelShape a, VoxelShape b) { return m_83124_(a, b); }
    public static VoxelShape m_83124_(VoxelShape first, VoxelShape... others) {
        List<AABB> all = new ArrayList<>(first.m_83299_());
        for (VoxelShape s : others) all.addAll(s.m_83299_());
        return all.isEmpty() ? EMPTY : new VoxelShape(all) { };
    }
}
