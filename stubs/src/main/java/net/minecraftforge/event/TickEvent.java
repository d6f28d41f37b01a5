// Stand-in for Forge's TickEvent (not the real one): the phase only; just the client tick event.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public class TickEvent extends Event {
    public TickEvent.Phase phase;
    protected TickEvent(Phase phase) { this.phase = phase; }
public enum Phase {
        START, END;
}
public static class ClientTickEvent extends TickEvent {
        public ClientTickEvent(Phase phase) { super(phase); }
}
}
