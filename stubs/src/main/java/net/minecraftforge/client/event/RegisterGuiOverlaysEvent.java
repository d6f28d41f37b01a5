// Stand-in for Forge's RegisterGuiOverlaysEvent (not the real one): registerAboveAll stores into Game.overlays (drawn last, in order).
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import standin.Game;

public class RegisterGuiOverlaysEvent extends Event {
    public void registerAboveAll(String id, IGuiOverlay overlay) {
        if (Game.overlays.putIfAbsent(id, overlay) != null) throw new IllegalStateException("Overlay " + id + " already registered");
    }
}
