// Stand-in for an entity type: its id, eye height, health and factory.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    public static final EntityType<LivingEntity> PIG = register("pig", LivingEntity::new, 0.8F, 10);
    public static final EntityType<LivingEntity> COW = register("cow", LivingEntity::new, 1.3F, 10);
    public static final EntityType<LivingEntity> ZOMBIE = register("zombie", LivingEntity::new, 1.74F, 20);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, 0.2F, 0);
    /**
     * The null factory makes create throw here, whereas the game's player type creates nothing and
     * returns null.
     */
    public static final EntityType<LivingEntity> PLAYER = register("player", null, 1.62F, 20);

    private final BiFunction<EntityType<T>, Level, T> factory;
    final float eyeHeight;
    /**
     * Fixed per type here; in the game, maximum health is an attribute of each living entity.
     */
    final float maxHealth;

    private EntityType(BiFunction<EntityType<T>, Level, T> factory, float eyeHeight, float maxHealth) {
        this.factory = factory;
        this.eyeHeight = eyeHeight;
        this.maxHealth = maxHealth;
    }

    private static <T extends Entity> EntityType<T> register(String name, BiFunction<EntityType<T>, Level, T> factory, float eyeHeight, float maxHealth) {
        return BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace(name), new EntityType<>(factory, eyeHeight, maxHealth));
    }

    public T create(Level level) {
        return factory.apply(this, level);
    }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return "entity." + id.getNamespace() + "." + id.getPath();
    }
}
