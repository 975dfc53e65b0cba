/*
 * Entry point that NeoForge constructs on both client and server. It attaches the item,
 * creative-tab, sound and menu deferred registers to the mod bus and adds ModNetworking.register
 * as a mod-bus listener. It also puts a block right-click handler on the game bus, registers the
 * common config and calls LocalMusicImporter.ensureMusicFolderExists.
 */
package com.lanladex.codexs_text_mod;

import com.mojang.logging.LogUtils;
import com.lanladex.codexs_text_mod.jukebox.JukeboxPlaylistMenu;
import com.lanladex.codexs_text_mod.jukebox.LocalMusicImporter;
import com.lanladex.codexs_text_mod.network.ModNetworking;
import com.lanladex.codexs_text_mod.registry.ModCreativeTabs;
import com.lanladex.codexs_text_mod.registry.ModItems;
import com.lanladex.codexs_text_mod.registry.ModMenus;
import com.lanladex.codexs_text_mod.registry.ModSounds;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

@Mod(CodexsTextMod.MODID)
public class CodexsTextMod {
    public static final String MODID = "codexs_text_mod";
    public static final Logger LOGGER = LogUtils.getLogger();

    public CodexsTextMod(IEventBus modEventBus, ModContainer modContainer) {
        // Deferred registers must be attached during construction, so that their entries exist
        // when the mod bus fires registration.
        ModItems.ITEMS.register(modEventBus);
        ModCreativeTabs.CREATIVE_MODE_TABS.register(modEventBus);
        ModSounds.SOUND_EVENTS.register(modEventBus);
        ModMenus.MENUS.register(modEventBus);
        modEventBus.addListener(ModNetworking::register);
        NeoForge.EVENT_BUS.addListener(JukeboxPlaylistMenu::onRightClickBlock);
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        LocalMusicImporter.ensureMusicFolderExists();
    }
}
