/*
 * Registers the menu type for the jukebox playlist screen, built from a factory that also receives
 * extra data from the network buffer when the client opens the menu.
 */
package com.lanladex.codexs_text_mod.registry;

import com.lanladex.codexs_text_mod.jukebox.JukeboxPlaylistMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.network.IContainerFactory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModMenus {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "codexs_text_mod");

    public static final DeferredHolder<MenuType<?>, MenuType<JukeboxPlaylistMenu>> JUKEBOX_PLAYLIST =
            MENUS.register(
                    "jukebox_playlist",
                    () -> new MenuType<>((IContainerFactory<JukeboxPlaylistMenu>) JukeboxPlaylistMenu::new, FeatureFlags.VANILLA_SET)
            );

    private ModMenus() {
    }
}
