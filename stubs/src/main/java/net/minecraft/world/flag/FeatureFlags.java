// Stand-in for feature flags; only the vanilla set exists.
package net.minecraft.world.flag;

public final class FeatureFlags {
    public static final Object VANILLA_SET = new Object();

    private FeatureFlags() {
    }
}
