// Stand-in for the client's level, sharing the server level's blocks and entities.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(Level shared) {
        super(true, shared);
    }
}
