// Stand-in for the registration event the loader posts on the mod bus.
package net.neoforged.neoforge.registries;

import net.neoforged.bus.api.Event;

/**
 * Carries no registry key, unlike NeoForge's, so a listener cannot tell which registry is being
 * filled.
 */
public class RegisterEvent extends Event {
}
