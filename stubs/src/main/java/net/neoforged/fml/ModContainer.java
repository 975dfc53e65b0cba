// Stand-in for a mod's container: its extension points and configs.
package net.neoforged.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final Map<Class<?>, Object> extensions = new HashMap<>();

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public String getModId() {
        return modId;
    }

    public <T> void registerExtensionPoint(Class<T> type, T extension) {
        extensions.put(type, extension);
    }

    public <T> Optional<T> getCustomExtension(Class<T> type) {
        return Optional.ofNullable(type.cast(extensions.get(type)));
    }

    /** Loads the spec from config/<modid>-<type>.toml under the game dir, where that file exists. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        try {
            // Loads at once and never writes the file, unlike NeoForge, which tracks the config,
            // loads it later and creates a missing file with defaults.
            spec.load(FMLPaths.CONFIGDIR.get().resolve(modId + "-" + type.name().toLowerCase() + ".toml"));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
