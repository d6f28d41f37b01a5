// Stand-in for Forge's DeferredRegister (not the real one): keeps name -> supplier entries; the boot calls each supplier once, in registry order.
package net.minecraftforge.registries;

import java.util.*;
import java.util.function.*;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.Registry;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    private static final List<DeferredRegister<?>> HOOKED = new ArrayList<>();
    private final ForgeRegistries.Reg<T> registry;
    private final String modid;
    private final Map<RegistryObject<T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private IEventBus bus;
    private boolean filled;

    private DeferredRegister(IForgeRegistry<T> registry, String modid) { this.registry = (ForgeRegistries.Reg<T>) registry; this.modid = modid; }
    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) { return new DeferredRegister<>(registry, modid); }
    /** A new registry for the key, filled after the five Forge ones. */
    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> key, String modid) { return new DeferredRegister<>(new ForgeRegistries.Reg<B>(5), modid); }
    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        if (filled) throw new IllegalStateException("Cannot register " + name + " after the registries were filled");
        ResourceLocation id = new ResourceLocation(modid, name);
        for (RegistryObject<T> o : entries.keySet()) if (o.getId().equals(id)) throw new IllegalArgumentException("Duplicate registration " + name);
        RegistryObject<I> o = new RegistryObject<>(id);
        entries.put((RegistryObject<T>) o, supplier);
        return o;
    }
    public void register(IEventBus bus) {
        if (this.bus != null) throw new IllegalStateException("DeferredRegister for " + modid + " already registered on a bus");
        // Unlike Forge, which adds a RegisterEvent listener to the bus, this stub only records the
        // bus; entries are made when the boot calls fillAll with it.
        this.bus = bus; HOOKED.add(this);
    }
    public Collection<RegistryObject<T>> getEntries() { return Collections.unmodifiableSet(entries.keySet()); }

    /** The boot's registry step: every DeferredRegister registered on bus, registry by registry in vanilla order, each supplier called once. */
    public static void fillAll(IEventBus bus) {
        List<DeferredRegister<?>> all = new ArrayList<>(HOOKED);
        // Sorting by rank fills sounds, blocks, items, entity types, block entity types, then
        // keyed registries (rank 5), whatever order they were hooked in.
        all.sort(Comparator.comparingInt(d -> d.registry.rank));
        for (DeferredRegister<?> d : all) if (d.bus == bus && !d.filled) d.fill();
    }
    private void fill() {
        filled = true;
        entries.forEach((o, s) -> {
            T v = Objects.requireNonNull(s.get(), () -> "Supplier for " + o.getId() + " returned null");
            registry.register(o.getId(), v); o.value = v;
        });
    }
}
