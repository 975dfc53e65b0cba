// Stand-in for registry lookups; the host's registries are global, so a provider carries nothing.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
