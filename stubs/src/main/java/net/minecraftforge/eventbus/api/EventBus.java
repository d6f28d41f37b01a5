// Stand-in for Forge's EventBus (not the real one): a plain list of typed listeners, one thread, no priorities or generic events.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.*;
import java.util.*;
import java.util.function.Consumer;

public class EventBus implements IEventBus {
    /** type null (addListener): a lambda whose erased event type is learnt at post time (a mismatch fails its cast before its body runs). */
    private record Listener(Class<?> type, Consumer<Event> call, Set<Class<?>> refused) { }
    private final List<Listener> listeners = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) { listeners.add(new Listener(null, (Consumer<Event>) listener, new HashSet<>())); }

    public void register(Object target) {
        boolean statics = target instanceof Class;
        Class<?> c = statics ? (Class<?>) target : target.getClass();
        int n = 0;
        for (Method m : c.getDeclaredMethods()) {
            if (!m.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(m.getModifiers()) != statics) continue;
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                throw new IllegalArgumentException("@SubscribeEvent method " + m + " must take one Event");
            m.setAccessible(true); n++;
            listeners.add(new Listener(m.getParameterTypes()[0], e -> {
                try { m.invoke(statics ? null : target, e); }
                catch (InvocationTargetException x) { if (x.getCause() instanceof RuntimeException r) throw r; if (x.getCause() instanceof Error r) throw r; throw new RuntimeException(x.getCause()); }
                catch (IllegalAccessException x) { throw new IllegalStateException(x); }
            }, null));
        }
        if (n == 0) throw new IllegalArgumentException(c + " has no " + (statics ? "static " : "") + "@SubscribeEvent methods");
    }

    public boolean post(Event event) {
        for (Listener l : List.copyOf(listeners)) {
            // Every later listener is skipped once the event is cancelled, unlike Forge, which
            // still calls listeners that subscribed to receive cancelled events.
            if (event.isCanceled()) break;
            if (l.type != null ? !l.type.isInstance(event) : l.refused.contains(event.getClass())) continue;
            try { l.call.accept(event); }
            catch (ClassCastException x) {
                StackTraceElement top = x.getStackTrace().length == 0 ? null : x.getStackTrace()[0];
                if (l.type != null || top == null || !(top.getClassName().equals(EventBus.class.getName()) || top.getClassName().contains("$$Lambda"))) throw x;
                l.refused.add(event.getClass());
            }
        }
        return event.isCanceled();
    }
}
