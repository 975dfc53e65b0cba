// Stand-in for the client's player, the twin of the server player: same inventory, moved together.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final ServerPlayer twin;

    public LocalPlayer(ClientLevel level, ServerPlayer twin) {
        super(level, twin.getInventory());
        this.twin = twin;
    }

    @Override
    public void closeContainer() {
        super.closeContainer();
        twin.closeContainer();
    }
}
