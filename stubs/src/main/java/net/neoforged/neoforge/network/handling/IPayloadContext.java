// Stand-in for a payload's context: its player and the main thread's work queue.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public record IPayloadContext(Player player) {
    /** Server work runs on the server thread's next step; client work runs at once. */
    public CompletableFuture<Void> enqueueWork(Runnable task) {
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.server.execute(task);
        } else {
            task.run();
        }
        // This future is already complete before queued server work runs; NeoForge's completes
        // when the task does.
        return CompletableFuture.completedFuture(null);
    }
}
