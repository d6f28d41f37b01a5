// Stand-in for Forge's ForgeRegistries (not the real one): the five registries the mod names, as plain maps, empty until boot fills them.
package net.minecraftforge.registries;

import java.util.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.sounds.SoundEvent;

public class ForgeRegistries {
    public static IForgeRegistry<SoundEvent> SOUND_EVENTS = new Reg<>(0);
    public static IForgeRegistry<Block> BLOCKS = new Reg<>(1);
    public static IForgeRegistry<Item> ITEMS = new Reg<>(2);
    public static IForgeRegistry<EntityType<?>> ENTITY_TYPES = new Reg<>(3);
    public static IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = new Reg<>(4);

    /** rank: the place of the registry in the boot's fill order (vanilla's: sounds, blocks, items, entity types, block entity types, then keyed ones such as creative tabs). */
    static final class Reg<V> implements IForgeRegistry<V> {
        final int rank;
        private final Map<ResourceLocation, V> values = new LinkedHashMap<>();
        private final Map<V, ResourceLocation> keys = new IdentityHashMap<>();
        Reg(int rank) { this.rank = rank; }
        public void register(ResourceLocation key, V value) {
            if (values.containsKey(key) || keys.containsKey(value)) throw new IllegalStateException("Duplicate registration " + key);
            values.put(key, value); keys.put(value, key);
        }
        public V getValue(ResourceLocation key) { return values.get(key); }
        public ResourceLocation getKey(V value) { return keys.get(value); }
    }
}
