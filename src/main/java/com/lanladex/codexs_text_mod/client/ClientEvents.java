package com.lanladex.codexs_text_mod.client;

import com.lanladex.codexs_text_mod.item.EntityManagerItem;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

/**
 * Client key mapping and client tick work; static only.
 */
public final class ClientEvents {
    /**
     * Bound to K by default; the name and the category are translation keys.
     */
    public static final KeyMapping OPEN_ENTITY_MANAGER = new KeyMapping("key.codexs_text_mod.entity_manager",
            InputConstants.KEY_K, "key.categories.codexs_text_mod");

    private ClientEvents() {
    }

    public static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(OPEN_ENTITY_MANAGER);
    }

    /**
     * Runs after every client tick: the local jukebox audio advances first, then each K press
     * queued since the last tick is handled.
     */
    public static void onClientTick(ClientTickEvent.Post event) {
        LocalJukeboxAudio.tick();
        // The key follows the same permission rule as the Entity Manager item.
        while (OPEN_ENTITY_MANAGER.consumeClick()) {
            // consumeClick is true once per queued press, so several presses in one tick each try
            // to open the screen.
            EntityManagerItem.tryOpen(Minecraft.getInstance().player);
        }
    }
}
