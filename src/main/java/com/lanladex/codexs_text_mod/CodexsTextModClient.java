/*
 * Client-only entry point, built only on the physical client because of dist = Dist.CLIENT, that
 * wires the config screen, key registration, menu screens, per-tick client logic and the acoustic
 * debug renderer.
 */
package com.lanladex.codexs_text_mod;

import com.lanladex.codexs_text_mod.client.ClientEvents;
import com.lanladex.codexs_text_mod.client.JukeboxPlaylistScreen;
import com.lanladex.codexs_text_mod.client.sound.AcousticRayDebugRenderer;
import com.lanladex.codexs_text_mod.registry.ModMenus;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

@Mod(value = CodexsTextMod.MODID, dist = Dist.CLIENT)
public class CodexsTextModClient {
    public CodexsTextModClient(IEventBus modEventBus, ModContainer container) {
        // Lets the mods list open a generated editor for this mod's registered config specs.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
        modEventBus.addListener(ClientEvents::registerKeys);
        modEventBus.addListener(CodexsTextModClient::registerMenuScreens);
        // Client ticks and level rendering fire on the game bus, unlike the mod-bus lifecycle
        // events above, so these listeners go on NeoForge.EVENT_BUS.
        NeoForge.EVENT_BUS.addListener(ClientEvents::onClientTick);
        NeoForge.EVENT_BUS.addListener(AcousticRayDebugRenderer::onRenderLevelStage);
    }

    /**
     * Binds the playlist menu type to its screen.
     */
    private static void registerMenuScreens(RegisterMenuScreensEvent event) {
        event.register(ModMenus.JUKEBOX_PLAYLIST.get(), (containerMenu, playerInventory, title) -> new JukeboxPlaylistScreen(containerMenu, playerInventory, title));
    }
}
