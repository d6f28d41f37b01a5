/*
 * Registers nine named sound events in the "zensazo" namespace through a Forge deferred register,
 * keeping each handle in a map under the same name. Callers look sounds up by name through get.
 */
package com.zensazo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ToySounds {
    public static final DeferredRegister<SoundEvent> REGISTRY = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "zensazo");
    public static final Map<String, RegistryObject<SoundEvent>> ALL = new HashMap<>();
    static { for(String name : List.of("rifle","cannon","missile","impact","diesel","rotor","propeller","jet","marine")) ALL.put(name, REGISTRY.register(name, () -> SoundEvent.m_262824_(new ResourceLocation("zensazo",name)))); }
    /**
     * An unknown name yields null from the map and so throws NullPointerException.
     */
    public static SoundEvent get(String name) { return ALL.get(name).get(); }
}
