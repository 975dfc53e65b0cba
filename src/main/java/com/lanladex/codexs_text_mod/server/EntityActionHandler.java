/*
 * Applies entity-manager requests from a client on the server. After the player and permission
 * checks, one lookup gathers targets inside a sphere around the player: by entity type for
 * KILL_TYPE, and by the payload's entity ids for every other action. A second switch then applies
 * the action to that list: kill, NBT merge, clamped health, item give or equip, or glowing.
 * Malformed NBT or item ids are reported on the player's action bar.
 */
package com.lanladex.codexs_text_mod.server;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.lanladex.codexs_text_mod.PermissionRules;
import com.lanladex.codexs_text_mod.network.EntityActionPayload;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class EntityActionHandler {
    private EntityActionHandler() {
    }

    // Server-side entry point for the Entity Manager GUI.
    // Every action re-checks permissions and only touches entities found
    // around the player within the requested radius.
    public static void handle(EntityActionPayload payload, IPayloadContext context) {
        // Only server players can act; if the player is missing or not a server player, the
        // request ends without a message.
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }

        if (!PermissionRules.mayUseEntityTools(player)) {
            player.displayClientMessage(Component.translatable("message.codexs_text_mod.no_permission"), true);
            return;
        }

        ServerLevel level = player.serverLevel();
        // KILL_SELECTED and KILL_TYPE share one kill path below and differ only in this lookup.
        List<Entity> targets = switch (payload.action()) {
            case KILL_TYPE -> findByType(level, player, payload.radius(), payload.entityType());
            default -> findSelected(level, player, payload.radius(), payload.entityIds());
        };

        switch (payload.action()) {
            case KILL_SELECTED, KILL_TYPE -> killTargets(player, targets);
            case MODIFY_NBT -> modifyNbt(player, targets, payload.nbtText());
            case SET_HEALTH -> setHealth(targets, payload.health());
            case GIVE_ITEM -> giveItem(player, targets, payload.itemId(), payload.count(), payload.slot());
            case SET_GLOWING -> setGlowing(targets, payload.glowing());
        }
    }

    private static List<Entity> findSelected(ServerLevel level, ServerPlayer player, int radius, List<Integer> ids) {
        Set<Integer> allowedIds = new HashSet<>(ids);
        // The cube of side 2·radius is a coarse query that the distance test then trims to a
        // sphere. For radius 8 the box spans 16 blocks and radiusSqr is 64, so an entity at offset
        // (6, 0, 6) lies inside the box but is excluded at squared distance 72.
        AABB box = AABB.ofSize(player.position(), radius * 2.0D, radius * 2.0D, radius * 2.0D);
        double radiusSqr = radius * radius;
        // Passing the player as the excluded entity keeps the requester out of the results.
        return level.getEntities(player, box, entity -> allowedIds.contains(entity.getId())
                        && entity.distanceToSqr(player) <= radiusSqr)
                .stream()
                .toList();
    }

    private static List<Entity> findByType(ServerLevel level, ServerPlayer player, int radius, String entityType) {
        ResourceLocation typeId = parseId(entityType);
        // A blank or malformed type id yields no targets, so the action does nothing and shows no
        // message.
        if (typeId == null) {
            return List.of();
        }

        AABB box = AABB.ofSize(player.position(), radius * 2.0D, radius * 2.0D, radius * 2.0D);
        double radiusSqr = radius * radius;
        return level.getEntities(player, box, entity -> BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).equals(typeId)
                        && entity.distanceToSqr(player) <= radiusSqr)
                .stream()
                .toList();
    }

    private static void modifyNbt(ServerPlayer player, List<Entity> targets, String nbtText) {
        if (nbtText.isBlank()) {
            return;
        }

        CompoundTag patch;
        try {
            patch = TagParser.parseTag(nbtText);
        } catch (CommandSyntaxException ex) {
            player.displayClientMessage(Component.literal("NBT error: " + ex.getMessage()), true);
            return;
        }

        for (Entity entity : targets) {
            // Each entity is round-tripped: its saved data is read, patched and loaded back, so
            // keys absent from the patch keep their current values.
            CompoundTag current = entity.saveWithoutId(new CompoundTag());
            merge(current, patch);
            entity.load(current);
        }
    }

    private static void merge(CompoundTag target, CompoundTag patch) {
        // Only top-level keys are merged, and a nested compound or list in the patch replaces the
        // whole existing value. For example, patching {Health:5f} changes only Health, while a
        // patch containing Attributes swaps out the entire list.
        for (String key : patch.getAllKeys()) {
            Tag value = patch.get(key);
            if (value != null) {
                // Copying gives each entity its own tag instance, because the same patch is merged
                // into every target.
                target.put(key, value.copy());
            }
        }
    }

    private static void setHealth(List<Entity> targets, float health) {
        for (Entity entity : targets) {
            if (entity instanceof LivingEntity living) {
                // Health is clamped between zero and the entity's maximum: with a maximum of 20, a
                // request of 35 sets 20 and a request of -4 sets 0. Targets that are not living
                // entities are skipped.
                living.setHealth(Math.max(0.0F, Math.min(health, living.getMaxHealth())));
            }
        }
    }

    private static void killTargets(ServerPlayer player, List<Entity> targets) {
        for (Entity entity : targets) {
            if (entity == player) {
                continue;
            }
            entity.kill();
        }
    }

    private static void giveItem(
            ServerPlayer player,
            List<Entity> targets,
            String itemId,
            int count,
            String slotName
    ) {
        ResourceLocation itemLocation = parseId(itemId);
        if (itemLocation == null) {
            player.displayClientMessage(Component.literal("Invalid item id: " + itemId), true);
            return;
        }

        Item item = BuiltInRegistries.ITEM.get(itemLocation);
        // The item registry falls back to air for unknown ids instead of returning null
        if (item == null || !BuiltInRegistries.ITEM.containsKey(itemLocation)) {
            player.displayClientMessage(Component.literal("Unknown item id: " + itemId), true);
            return;
        }

        // A missing or unrecognised slot name yields null. In that case player targets get the
        // stack in their inventory and other living targets get nothing.
        EquipmentSlot slot = parseSlot(slotName);
        for (Entity entity : targets) {
            if (entity instanceof LivingEntity living) {
                // Creating a fresh stack for each target keeps entities from sharing one mutable
                // ItemStack.
                ItemStack stack = new ItemStack(item, count);
                if (slot == null && living instanceof ServerPlayer targetPlayer) {
                    targetPlayer.getInventory().add(stack);
                } else if (slot != null) {
                    living.setItemSlot(slot, stack);
                }
            }
        }
    }

    private static void setGlowing(List<Entity> targets, boolean glowing) {
        for (Entity entity : targets) {
            entity.setGlowingTag(glowing);
        }
    }

    private static ResourceLocation parseId(String id) {
        try {
            // The id is trimmed, and both a blank id and any parse exception give null; an id
            // without a namespace, such as diamond, parses as minecraft:diamond.
            return id == null || id.isBlank() ? null : ResourceLocation.parse(id.trim());
        } catch (Exception ignored) {
            return null;
        }
    }

    private static EquipmentSlot parseSlot(String slotName) {
        if (slotName == null || slotName.isBlank()) {
            return null;
        }

        // Matching ignores case after trimming, and each slot accepts two spellings; for example,
        // Helmet and head both give HEAD.
        return switch (slotName.trim().toLowerCase()) {
            case "mainhand", "main_hand" -> EquipmentSlot.MAINHAND;
            case "offhand", "off_hand" -> EquipmentSlot.OFFHAND;
            case "head", "helmet" -> EquipmentSlot.HEAD;
            case "chest", "chestplate" -> EquipmentSlot.CHEST;
            case "legs", "leggings" -> EquipmentSlot.LEGS;
            case "feet", "boots" -> EquipmentSlot.FEET;
            default -> null;
        };
    }
}
