// Stand-in for the base of all events.
package net.neoforged.bus.api;

public abstract class Event {
}
