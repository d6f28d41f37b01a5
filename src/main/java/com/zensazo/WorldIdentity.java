/*
 * Keeps one UUID per save: get obtains a WorldIdentity through the level's saved-data chain, load
 * restores the id from a tag, and m_7176_ writes it back under the same "Id" key.
 */
package com.zensazo;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Per-save identity stored in the overworld's saved data. */
public final class WorldIdentity extends SavedData {
    private UUID id = UUID.randomUUID();
    private WorldIdentity() { m_77762_(); }
    private static WorldIdentity load(CompoundTag tag) {
        WorldIdentity value = new WorldIdentity();
        // A tag without "Id" keeps the random UUID from the field initializer.
        if (tag.m_128403_("Id")) value.id = tag.m_128342_("Id");
        return value;
    }
    public static UUID get(ServerLevel level) {
        // load and the constructor are passed, together with the fixed name, as the two ways of
        // obtaining the instance, and only its id is returned.
        return level.m_7654_().m_129783_().m_8895_()
                .m_164861_(WorldIdentity::load, WorldIdentity::new, "zensazo_world_identity").id;
    }
    @Override public CompoundTag m_7176_(CompoundTag tag) { tag.m_128362_("Id", id); return tag; }
}
