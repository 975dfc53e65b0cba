// Stand-in for an event that listeners may cancel.
package net.neoforged.bus.api;

public interface ICancellableEvent {
    void setCanceled(boolean canceled);

    boolean isCanceled();
}
