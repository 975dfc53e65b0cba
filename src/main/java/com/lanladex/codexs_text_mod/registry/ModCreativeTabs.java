/*
 * Registers the mod's single creative tab, placed after the spawn-egg tab, whose icon and item
 * list are decided by Config.simpleMode() each time their suppliers run.
 */
package com.lanladex.codexs_text_mod.registry;

import com.lanladex.codexs_text_mod.Config;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "codexs_text_mod");

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN_TAB =
            CREATIVE_MODE_TABS.register("main", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.codexs_text_mod"))
                    .withTabsBefore(CreativeModeTabs.SPAWN_EGGS)
                    .icon(() -> (Config.simpleMode() ? ModItems.PORTABLE_MEDIA_PLAYER : ModItems.ENTITY_MANAGER).get().getDefaultInstance())
                    .displayItems((parameters, output) -> {
                        // The entity manager is listed only outside simple mode, while the
                        // portable media player is always listed.
                        if (!Config.simpleMode()) {
                            output.accept(ModItems.ENTITY_MANAGER.get());
                        }
                        output.accept(ModItems.PORTABLE_MEDIA_PLAYER.get());
                    })
                    .build());

    private ModCreativeTabs() {
    }
}
