// Stand-in for an event bus: listeners by method reference, dispatched to those whose event type matches.
package net.neoforged.bus.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> listener);

    <T extends Event> T post(T event);

    static IEventBus create() {
        List<Consumer<Event>> listeners = new CopyOnWriteArrayList<>();
        return new IEventBus() {
            @Override
            @SuppressWarnings("unchecked")
            public <T extends Event> void addListener(Consumer<T> listener) {
                listeners.add((Consumer<Event>) listener);
            }

            @Override
            public <T extends Event> T post(T event) {
                String mismatch = "class " + event.getClass().getName() + " cannot be cast";
                for (Consumer<Event> listener : listeners) {
                    try {
                        listener.accept(event);
                    } catch (ClassCastException ex) {
                        // A method reference's event type is erased; the cast at its entry tells it apart.
                        if (ex.getMessage() == null || !ex.getMessage().startsWith(mismatch)) {
                            throw ex;
                        }
                    }
                }
                return event;
            }
        };
    }
}
