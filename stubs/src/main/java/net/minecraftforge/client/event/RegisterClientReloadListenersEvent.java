// Stand-in for Forge's RegisterClientReloadListenersEvent (not the real one): adds to Game.reloadListeners.
package net.minecraftforge.client.event;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraftforge.eventbus.api.Event;
import standin.Game;

public class RegisterClientReloadListenersEvent extends Event {
    public void registerReloadListener(PreparableReloadListener listener) { Game.reloadListeners.add(listener); }
}
