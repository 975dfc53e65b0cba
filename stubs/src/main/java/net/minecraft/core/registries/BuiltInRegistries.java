// Stand-in for the built-in registries, one per registry key, made on first use.
package net.minecraft.core.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    public static final Map<ResourceKey<?>, Registry<?>> REGISTRY = new LinkedHashMap<>();
    public static final Registry<Item> ITEM = get(Registries.ITEM);
    public static final Registry<EntityType<?>> ENTITY_TYPE = get(Registries.ENTITY_TYPE);

    private BuiltInRegistries() {
    }

    @SuppressWarnings("unchecked")
    public static <T> Registry<T> get(ResourceKey<Registry<T>> key) {
        // Any key gets a new empty registry on first use, while the game's registries are fixed
        // and filled at bootstrap.
        return (Registry<T>) REGISTRY.computeIfAbsent(key, k -> new Registry<>(k == Registries.ITEM ? ResourceLocation.withDefaultNamespace("air") : null));
    }
}
