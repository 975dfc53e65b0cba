// Stand-in for the server's player: opens menus (server menu, buffer, client menu, screen) and holds advancements.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private final PlayerAdvancements advancements = new PlayerAdvancements(this);
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level) {
        super(level, null);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.EMPTY;
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        closeContainer();
        // The counter never wraps here; the game cycles it through 1 to 100.
        int id = ++containerCounter;
        containerMenu = provider.createMenu(id, getInventory(), this);
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        extraData.accept(buffer);
        // The client side of the opening packet.
        Minecraft minecraft = Minecraft.getInstance();
        // The client menu and screen are built right here; the game builds them when the client
        // handles the open-screen packet.
        AbstractContainerMenu clientMenu = containerMenu.getType().create(id, minecraft.player.getInventory(), buffer);
        minecraft.player.containerMenu = clientMenu;
        clientMenu.copyFrom(containerMenu);
        minecraft.setScreen(MenuScreens.create(containerMenu.getType(), clientMenu, minecraft.player.getInventory(), provider.getDisplayName()));
        return OptionalInt.of(id);
    }
}
