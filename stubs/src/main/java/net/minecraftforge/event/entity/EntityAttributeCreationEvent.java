// Stand-in for Forge's EntityAttributeCreationEvent (not the real one): put stores into Game.attributes.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraftforge.eventbus.api.Event;
import standin.Game;

public class EntityAttributeCreationEvent extends Event {
    public void put(EntityType<? extends LivingEntity> entity, AttributeSupplier map) {
        if (Game.attributes.containsKey(entity)) throw new IllegalStateException("Duplicate DefaultAttributes entry: " + entity);
        Game.attributes.put(entity, map);
    }
}
