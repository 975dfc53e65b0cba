// Stand-in for sending payloads: each goes through its codec (encode, decode) to its registered handler.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload) {
        deliver(payload, true, Minecraft.getInstance().player.twin);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        // The player argument is ignored and the payload goes straight to the local client player,
        // unlike NeoForge, which sends it over that player's connection.
        deliver(payload, false, Minecraft.getInstance().player);
    }

    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload) {
        // Only the first player in the level gets the payload, unlike NeoForge, which sends it to
        // every player in the dimension.
        if (!level.players().isEmpty()) {
            sendToPlayer((ServerPlayer) level.players().get(0), payload);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(CustomPacketPayload payload, boolean toServer, Player receiver) {
        PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) PayloadRegistrar.REGISTERED.get(payload.type());
        if (registration == null || registration.toServer() != toServer) {
            throw new IllegalStateException("No " + (toServer ? "server" : "client") + " handler for " + payload.type().id());
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        registration.codec().encode(buffer, (T) payload);
        registration.handler().handle(registration.codec().decode(buffer), new IPayloadContext(receiver));
    }
}
