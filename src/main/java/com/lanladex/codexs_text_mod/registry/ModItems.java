/*
 * Registers the mod's two items, the entity manager and the portable media player, each built from
 * its own item class with properties that limit a stack to one.
 */
package com.lanladex.codexs_text_mod.registry;

import com.lanladex.codexs_text_mod.item.EntityManagerItem;
import com.lanladex.codexs_text_mod.item.PortableMediaPlayerItem;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("codexs_text_mod");

    /**
     * registerItem passes these properties to the constructor reference, and the holder resolves
     * to the item only after registration has run.
     */
    public static final DeferredItem<Item> ENTITY_MANAGER = ITEMS.registerItem(
            "entity_manager",
            EntityManagerItem::new,
            new Item.Properties().stacksTo(1)
    );

    public static final DeferredItem<Item> PORTABLE_MEDIA_PLAYER = ITEMS.registerItem(
            "portable_media_player",
            PortableMediaPlayerItem::new,
            new Item.Properties().stacksTo(1)
    );

    private ModItems() {
    }
}
