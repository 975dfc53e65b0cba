// Stand-in for an event bus: listeners by method reference, dispatched to those whose event type matches.
package net.neoforged.bus.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> listener);

    <T extends Event> T post(T event);

    static IEventBus create() {
        Map<Consumer<Event>, Class<?>> listeners = new LinkedHashMap<>();
        return new IEventBus() {
            /** A method reference's event type is erased; the cast at its entry names it when given a probe. */
            @Override
            @SuppressWarnings("unchecked")
            public <T extends Event> void addListener(Consumer<T> listener) {
                Class<?> type = Event.class;
                // Unlike NeoForge, registering calls the listener once on a blank event, which
                // Event listeners really handle.
                try {
                    ((Consumer<Event>) listener).accept(new Event() {
                    });
                } catch (ClassCastException ex) {
                    String target = ex.getMessage().split(" to class ")[1].split(" ")[0];
                    try {
                        type = Class.forName(target, false, listener.getClass().getClassLoader());
                    } catch (ClassNotFoundException notFound) {
                        throw new IllegalStateException(notFound);
                    }
                }
                listeners.put((Consumer<Event>) listener, type);
            }

            @Override
            public <T extends Event> T post(T event) {
                listeners.forEach((listener, type) -> {
                    if (type.isInstance(event)) {
                        listener.accept(event);
                    }
                });
                return event;
            }
        };
    }
}
