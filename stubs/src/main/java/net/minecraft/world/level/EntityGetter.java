// Stand-in for Minecraft's EntityGetter (not the real one): entities whose boxes touch a box.
package net.minecraft.world.level;

import java.util.*;
import java.util.function.*;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public interface EntityGetter {
    default <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : m_6249_(null, box, e -> type.isInstance(e) && filter.test(type.cast(e)))) out.add(type.cast(e));
        return out;
    }
    List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter);
}
