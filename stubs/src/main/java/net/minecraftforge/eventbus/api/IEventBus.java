// Stand-in for Forge's IEventBus (not the real one): listeners by event type, post in registration order; no priorities or generic events.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> listener);
    /** A Class: its static @SubscribeEvent methods; any other object: its instance ones. */
    void register(Object target);
    /** Delivers to every listener whose event type the event is an instance of, stopping once it is canceled; returns isCanceled. */
    boolean post(Event event);
}
