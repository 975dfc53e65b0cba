/*
 * Registers the mod's custom network payloads under one protocol version: three that clients send
 * to the server, each decoded with its payload's stream codec and passed to a server handler
 * class, and three that the server sends to clients. The client-bound handlers first check which
 * side is running, then look up the client audio class by name through reflection, so this common
 * class holds no direct reference to client-only code. Any reflection failure is logged as a
 * warning and the payload is dropped.
 */
package com.lanladex.codexs_text_mod.network;

import com.lanladex.codexs_text_mod.CodexsTextMod;
import com.lanladex.codexs_text_mod.server.EntityActionHandler;
import com.lanladex.codexs_text_mod.server.JukeboxEqualizerHandler;
import com.lanladex.codexs_text_mod.server.JukeboxPlaylistActionHandler;

import java.lang.reflect.Method;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ModNetworking {
    private ModNetworking() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // The version string is shared by every payload registered below; both ends must agree on
        // it for these channels to be negotiated.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(
                EntityActionPayload.TYPE,
                EntityActionPayload.STREAM_CODEC,
                EntityActionHandler::handle
        );
        registrar.playToServer(
                JukeboxPlaylistActionPayload.TYPE,
                JukeboxPlaylistActionPayload.STREAM_CODEC,
                JukeboxPlaylistActionHandler::handle
        );
        registrar.playToServer(
                JukeboxEqualizerPayload.TYPE,
                JukeboxEqualizerPayload.STREAM_CODEC,
                JukeboxEqualizerHandler::handle
        );
        // Client-bound payloads go to the private reflective wrappers below rather than to a
        // client class, so a dedicated server never has to resolve that class.
        registrar.playToClient(
                LocalJukeboxPayload.TYPE,
                LocalJukeboxPayload.STREAM_CODEC,
                ModNetworking::handleLocalJukebox
        );
        registrar.playToClient(
                LocalJukeboxEqualizerPayload.TYPE,
                LocalJukeboxEqualizerPayload.STREAM_CODEC,
                ModNetworking::handleLocalJukeboxEqualizer
        );
        registrar.playToClient(
                PortableMediaPlayerPayload.TYPE,
                PortableMediaPlayerPayload.STREAM_CODEC,
                ModNetworking::handlePortableMediaPlayer
        );
    }

    private static void handleLocalJukebox(LocalJukeboxPayload payload, IPayloadContext context) {
        // On a dedicated server the client class is never looked up and the payload is ignored.
        if (FMLEnvironment.dist != Dist.CLIENT) {
            return;
        }

        try {
            // The class is looked up by its fully qualified name on every call, so renaming or
            // moving it, or changing the method's signature, shows up only as a logged warning and
            // not as a compile error.
            Class<?> handler = Class.forName("com.lanladex.codexs_text_mod.client.LocalJukeboxAudio");
            Method method = handler.getMethod("handle", LocalJukeboxPayload.class);
            // The target is a static method, hence the null receiver; exceptions thrown inside it
            // arrive wrapped in InvocationTargetException and are caught and logged like lookup
            // failures.
            method.invoke(null, payload);
        } catch (ReflectiveOperationException ex) {
            CodexsTextMod.LOGGER.warn("Failed to handle local jukebox payload on client", ex);
        }
    }

    private static void handleLocalJukeboxEqualizer(LocalJukeboxEqualizerPayload payload, IPayloadContext context) {
        if (FMLEnvironment.dist != Dist.CLIENT) {
            return;
        }

        try {
            Class<?> handler = Class.forName("com.lanladex.codexs_text_mod.client.LocalJukeboxAudio");
            Method method = handler.getMethod("handleEqualizer", LocalJukeboxEqualizerPayload.class);
            method.invoke(null, payload);
        } catch (ReflectiveOperationException ex) {
            CodexsTextMod.LOGGER.warn("Failed to handle local jukebox equalizer payload on client", ex);
        }
    }

    private static void handlePortableMediaPlayer(PortableMediaPlayerPayload payload, IPayloadContext context) {
        if (FMLEnvironment.dist != Dist.CLIENT) {
            return;
        }

        try {
            Class<?> handler = Class.forName("com.lanladex.codexs_text_mod.client.LocalJukeboxAudio");
            Method method = handler.getMethod("handlePortable", PortableMediaPlayerPayload.class);
            method.invoke(null, payload);
        } catch (ReflectiveOperationException ex) {
            CodexsTextMod.LOGGER.warn("Failed to handle portable media player payload on client", ex);
        }
    }
}
